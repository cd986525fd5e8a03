package org.ralraria.wbemcmd.indication;

import com.alderia.cimProvider.PromiseProviderLog;

import java.util.StringTokenizer;
import java.util.Vector;

abstract class IndFilterTokenizer
{
	String clause;
	String nxtTk = null;
	boolean nxtIsString = false;
	StringTokenizer st = null;
	String delim = new String(" =.,\"/*()+-<>");
	boolean isString = false;
	String token = null;
	String prevToken = null;

	static int tkEos = 0;
	static int tkOpenParent = 1;
	static int tkCloseParent= 2;
	static int tkSlash = 3;
	static int tkAst = 4;
	static int tkPeriod = 5;
	static int tkComma = 6;
	static int tkPlus = 7;
	static int tkMinus = 8;
	static final int tkEquals = 9;
	static final int tkVar = 10;
	static final int tkNum = 11;
	static final int tkStr = 12;
	static final int tkGrt = 13;
	static final int tkLwt = 14;
	static final int tkNot = 15;
	static final int tkIdent = 16;
	static final int tkBool = 17;
	static final int tkRef = 18;

	int tokenTv = 0;

	static final int tvFalse = 32;
	static final int tvFrom = 33;
	static final int tvIsa = 34;
	static final int tvIs = 35;
	static final int tvNot = 36;
	static final int tvNull = 37;
	static final int tvSelect = 38;
	static final int tvTrue = 39;
	static final int tvWhere = 40;
	static final int tvAnd = 41;
	static final int tvOr = 42;
	static String[] keyWords = {"and", "false", "from", "is", "isa", "not",
								"null", "or", "select", "true", "where", null};
	static int[] keyWordsTk = {tvAnd, tvFalse, tvFrom, tvIs, tvIsa, tvNot,
								tvNull, tvOr, tvSelect, tvFalse, tvWhere};

	abstract Operand getIdentValue(Operand op) throws IndIdentNotFoundException;

	String getToken()
	{
		String t = null;
		String tk;

		prevToken = token;

		// a token pushed back by retToken() is returned first
		if (nxtTk != null) {
			isString = nxtIsString;
			tk = nxtTk;
			nxtTk = null;
			return tk;
		}

		isString = false;
		for (;;) {
			if (st.hasMoreTokens()) {
				t = st.nextToken();
				if (!t.equals(" "))
					break;
			} else
				return null;
		}

		if (t.charAt(0) == '"') {
			isString = true;
			tk = st.nextToken("\"");
			st.nextToken(delim);
		} else
			tk = t;

		return tk;
	}

	int getTokenAndType()
	{
		token = getToken();
		if (token != null) {
			tokenTv = getType(token);
			return tokenTv;
		} else
			return  tokenTv = tkEos;
	}

	void retToken()
	{
		if (nxtTk != null) {
			PromiseProviderLog.log("--- retToken(): overflow");
			System.exit(5);
		}
		nxtTk = token;
		nxtIsString = isString;
		token = prevToken;
	}

	int getType(String tk)
	{
		if (isString)
			return tkStr;

		char c = tk.charAt(0);

		if (tk.length() == 1) {
			switch (c) {
				case '(' : return tkOpenParent;
				case ')' : return tkCloseParent;
				case '/' : return tkSlash;
				case '*' : return tkAst;
				case '.' : return tkPeriod;
				case ',' : return tkComma;
				case '+' : return tkPlus;
				case '-' : return tkMinus;
				case '=' : return tkEquals;
				case '>' : return tkGrt;
				case '<' : return tkLwt;
				case '!' : return tkNot;
				default : break;
			}
		}

		if (Character.isLetter(c)) {
			for (int i = 0; keyWords[i] != null; i++)
				if (tk.equals(keyWords[i]))
					return keyWordsTk[i];
			return tkVar;
		}

		if (Character.isDigit(c))
			return tkNum;

		return -1;
	}

	// removes backslash escape characters
	String conditionString(String cond)
	{
		char[] cs = cond.toCharArray();
		int len = cs.length;
		for (int i = 0; i < len; i++)
			if (cs[i] == '\\') {
				len--;
				System.arraycopy(cs, i + 1, cs, i, len - i);
			}
		return new String(cs, 0, len);
	}

	protected class Operand
	{
		int type;
		Vector comp;

		Operand(int type, String v)
		{
			this.type = type;
			comp = new Vector(1);
			comp.addElement(v);
		}

		Operand(int type, long v)
		{
			this.type = type;
			comp = new Vector(1);
			comp.addElement(new Long(v));
		}

		Operand(int type, Long v)
		{
			this.type = type;
			comp = new Vector(1);
			comp.addElement(v);
		}

		Operand(int type, Boolean v)
		{
			this.type = type;
			comp = new Vector(1);
			comp.addElement(v);
		}

		Operand()
		{
			type = 0;
			comp = new Vector(8);
		}

		void addComp(String comp)
		{
			this.comp.addElement(comp);
		}

		Operand getValue() throws IndIdentNotFoundException
		{
			try {
				return getIdentValue(this);
			} catch (IndIdentNotFoundException e) {
				throw e;
			}
		}

		boolean equals(Operand op)
		{
			switch (type) {
				case tkNum :
					return ((Long) comp.elementAt(0)).equals((Long) op.comp.elementAt(0));
				case tkStr :
					return ((String) comp.elementAt(0)).equals((String) op.comp.elementAt(0));
				case tkBool :
					return ((Boolean) comp.elementAt(0)).equals((Boolean) op.comp.elementAt(0));
				default :
					PromiseProviderLog.log("Operand.equals(): Invalid data type");
					System.exit(8);
			}
			return false;
		}

		boolean less(Operand op)
		{
			switch (type) {
				case tkNum :
					return ((Long) comp.elementAt(0)).compareTo((Long) op.comp.elementAt(0)) < 0;
				case tkStr :
					return ((String) comp.elementAt(0)).compareTo((String) op.comp.elementAt(0)) < 0;
				case tkBool :
					PromiseProviderLog.log("Operand.greater(): Invalid operation on Boolean type");
					System.exit(8);
			}
			PromiseProviderLog.log("Operand.less(): Invalid data type");
			System.exit(8);
			return false;
		}

		boolean greater(Operand op)
		{
			switch (type) {
				case tkNum :
					return ((Long) comp.elementAt(0)).compareTo((Long) op.comp.elementAt(0)) > 0;
				case tkStr :
					return ((String) comp.elementAt(0)).compareTo((String) op.comp.elementAt(0)) > 0;
				case tkBool :
					PromiseProviderLog.log("Operand.greater(): Invalid operation on Boolean type");
					System.exit(8);
			}
			PromiseProviderLog.log("Operand.greater(): Invalid data type");
			System.exit(8);
			return false;
		}

		public String toString()
		{
			String name = new String();
			int len = comp.size();
			for (int i = 0; i < len; i++) {
				if (i != 0)
					name = name.concat(".");
				if (type == tkNum)
					name = name.concat(((Long) comp.elementAt(i)).toString());
				else
					name = name.concat((String) comp.elementAt(i));
			}
			return name;
		}

		String getType()
		{
			switch (type) {
				case tkStr :
					return "string";
				case tkNum :
					return "number";
				case tkBool :
					return "boolean";
				case tkRef : {
					String path = (String) comp.elementAt(0);
					int len = path.length();
					int i = 0;
					for (; i < len; i++)
						if (path.charAt(i) == '.')
							break;
					return path.substring(0, i);
				}
				default :
					return "";
			}
		}
	}
}
