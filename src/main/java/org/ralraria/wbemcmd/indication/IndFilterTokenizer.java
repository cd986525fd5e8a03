package org.ralraria.wbemcmd.indication;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Tokenizer for filter
 */
abstract class IndFilterTokenizer {

	String clause;					// WHERE clause

	/**
	 * get token type and value
	 * 
	 * @return token type
	 */
	int getTokenAndType() {
		// The end of the stream is reported as tkEos (0), and tokenTv caches whichever type is
		// returned.
		token = getToken();
		if (token != null) {
			tokenTv = getType(token);
			return tokenTv;
		} else {
			tokenTv = tkEos;
			return tkEos;
		}
	}

	/**
	 * return token to stream
	 */
	void retToken() {
		// Only one token of pushback is allowed; a second retToken before the next getToken ends
		// the process with status 5.
		if (nxtTk != null) {
			System
					.err
					.println("--- retToken(): overflow");
			System.exit(5);
		}
		nxtTk = token;
		nxtIsString = isString;
		// This steps back only one token, because prevToken holds just the token before the
		// current one.
		token = prevToken;
	}

	/**
	 * get token type
	 * 
	 * @param s
	 *            token
	 * @return token type value
	 */
	int getType(String s) {
		// The quoted flag is checked first, so a quoted "and" is a string and not a keyword; it
		// reflects only the last getToken call.
		if (isString) {
			return tkStr;
		}

		char firstLetter = s.charAt(0);

		// Only single characters are matched, so a pair such as ">=" arrives as two tokens.
		if (s.length() == 1) {
			switch (firstLetter) {
			case '(':
				return tkOpenParen;
			case ')':
				return tkCloseParen;
			case '/':
				return tkSlash;
			case '*':
				return tkAst;
			case '.':
				return tkPeriod;
			case ',':
				return tkComma;
			case '+':
				return tkPlus;
			case '-':
				return tkMinus;
			case '=':
				return tkEquals;
			case '>':
				return tkGrt;
			case '<':
				return tkLwt;
			case '!':
				return tkNot;
			}
		}

		if (Character.isLetter(firstLetter)) {
			// The search stops at the null entry and ignores case; keyWordsTk must keep the
			// same index for each word.
			for (int i = 0; keyWords[i] != null; i++) {
				if (s.equalsIgnoreCase(keyWords[i]))
					return keyWordsTk[i];
			}
			return tkVar;
		}

		// Only the first character is checked, so "12ab" is typed as tkNum.
		if (Character.isDigit(firstLetter))
			return tkNum;

		return -1;
	}

	/**
	 * remove backslash escapes from a string
	 * 
	 * @param s
	 *            input string
	 * @return output string
	 */
	String conditionString(String s) {
		char[] chars = s.toCharArray();
		int n = chars.length;

		// Each backslash is removed and the rest shifted left, so the character after it is kept
		// and skipped. For example a\\b gives a\b, and a\"b gives a"b.
		for (int i = 0; i < n; i++) {
			if (chars[i] == '\\') {
				n--;
				System.arraycopy(chars, i + 1, chars, i, n - i);
			}
		}
		return new String(chars, 0, n);
	}

	/**
	 * class for holding a condition operand
	 */
	protected class Operand {
		/**
		 * type holds a tk constant. comp holds one value for a number, string or boolean, or
		 * several path components for a reference.
		 */
		int type;
		Vector comp; // components of object path (of ref to inst)

		Operand(int t, String s) {
			type = t;
			comp = new Vector(1);
			comp.addElement(s);
		}

		Operand(int t, long num) {
			type = t;
			comp = new Vector(1);
			comp.addElement(new Long(num));
		}

		Operand(int t, Long num) {
			type = t;
			comp = new Vector(1);
			comp.addElement(num);
		}

		Operand(int t, Boolean bool) {
			type = t;
			comp = new Vector(1);
			comp.addElement(bool);
		}

		/**
		 * type is 0 until it is set; components are added with addComp.
		 */
		Operand() {
			type = 0;
			comp = new Vector(8);
		}

		void addComp(String s) {
			comp.addElement(s);
		}

		/**
		 * Gets the value of variable (if comp has 1 element), or the value
		 * referenced by ref (if comp has multiple elements)
		 * 
		 * @return Operand with type and value set
		 */
		Operand getValue() throws IndIdentNotFoundException {
			try {
				// The lookup goes through getIdentValue in the subclass, and a not-found exception
				// is rethrown unchanged.
				return getIdentValue(this);
			} catch (IndIdentNotFoundException e) {
				throw e;
			}
		} // getValue()

		/**
		 * Compare operands for equality, assumes types are equal
		 * 
		 * @param op
		 *            to compare to
		 * @return true if equal
		 */
		boolean equals(Operand op) {
			// This takes an Operand parameter, so it overloads Object.equals rather than
			// overriding it. Both operands must hold the same type, or the cast fails. Any type
			// other than number, string or boolean prints a message and gives false.
			switch (type) {
			case tkNum:
				return ((Long) comp.elementAt(0)).equals((Long) op.comp
						.elementAt(0));
			case tkStr:
				return ((String) comp.elementAt(0)).equals((String) op.comp
						.elementAt(0));
			case tkBool:
				return ((Boolean) comp.elementAt(0)).equals((Boolean) op.comp
						.elementAt(0));
			case tkRef:
			default:
				break;
			}
			System.err.println("Operand.equals(): Invalid data type");
			return false;
		} // equals()

		/**
		 * Compare Operands 'less'
		 * 
		 * @param op
		 *            operand to compare to
		 * @return true if this is less than op
		 */
		boolean less(Operand op) {
			// tkBool reaches its own label even though it follows default, because case order does
			// not affect matching. An invalid type is logged and compares false.
			switch (type) {
			case tkNum:
				return ((Long) comp.elementAt(0)).compareTo((Long) op.comp
						.elementAt(0)) < 0;
			case tkStr:
				// Strings compare by character code, so "10" is less than "9".
				return ((String) comp.elementAt(0)).compareTo((String) op.comp
						.elementAt(0)) < 0;
			case tkRef:
			default:
				break;
			case tkBool:
				System.err
						.println("Operand.less(): Invalid operation on Boolean type");
			}
			System.err.println("Operand.less(): Invalid data type");
			return false;
		} // less()

		/**
		 * Compare Operands 'greater'
		 * 
		 * @param op
		 *            operand to compare to
		 * @return true if this is greater than op
		 */
		boolean greater(Operand op) {
			switch (type) {
			case tkNum:
				return ((Long) comp.elementAt(0)).compareTo((Long) op.comp
						.elementAt(0)) > 0;
			case tkStr:
				return ((String) comp.elementAt(0)).compareTo((String) op.comp
						.elementAt(0)) > 0;
			case tkRef:
			default:
				break;
			case tkBool:
				System.err
						.println("Operand.greater(): Invalid operation on Boolean type");
			}
			System.err.println("Operand.greater(): Invalid data type");
			return false;
		} // greater()

		/**
		 * Converts Operand to String form (for debug purposes)
		 * 
		 * @return Operand in String form
		 */
		public String toString() {
			String t = new String();

			// Components are joined with ".", so ["CIM_Disk","Name"] becomes "CIM_Disk.Name".
			for (int i = 0; i < comp.size(); i++) {
				if (i != 0)
					t = t.concat(".");
				if (type == tkNum) {
					t = t.concat(((Long) comp.elementAt(i)).toString());
				} else
					t = t.concat((String) comp.elementAt(i));
			}
			return t;
		}

		/**
		 * Gets data-type of operand
		 * 
		 * @return String containing data-type
		 */
		String getType() {
			String ref;

			switch (type) {
			case tkStr:
				return "string";
			case tkBool:
				return "boolean";
			case tkNum:
				return "number";
			// A reference yields the text before the first ".", so "CIM_Disk.Name" gives
			// "CIM_Disk". Without a "." the whole string is returned.
			case tkRef:
				ref = (String) comp.elementAt(0);
				int len = ref.length();
				int i = 0;
				while (i < len && ref.charAt(i) != '.')
					i++;
				return ref.substring(0, i);
			}
			return "";
		}

	}

	/**
	 * Subclasses resolve a variable or reference and throw IndIdentNotFoundException when it
	 * cannot be found.
	 */
	abstract Operand getIdentValue(Operand op) throws IndIdentNotFoundException;

	/**
	 * gets a token from in filter
	 * 
	 * @return next token
	 */
	String getToken() {
		String s;

		// This is saved before anything else so that retToken can restore it.
		prevToken = token;
		// A pushed-back token is returned first, together with its string flag.
		if (nxtTk != null) {
			isString = nxtIsString;
			s = nxtTk;
			nxtTk = null;
			return s;
		}
		isString = false;
		// st must be set before the first call. Spaces arrive as tokens and are skipped.
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (s.equals(" "))
				continue;
			// Reading switches the delimiter to the quote, so "a b" comes back as a b. The second
			// call consumes the closing quote and restores the delimiter set.
			if (s.charAt(0) == '\"') {
				s = st.nextToken("\"");
				st.nextToken(delim);
				isString = true;
			}
			return s;
		}
		return null;
	}

	/**
	 * Values used as case labels must be final constants.
	 */
	static int tkEos = 0;
	static int tkOpenParen = 1;
	static int tkCloseParen = 2;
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

	/**
	 * Keyword codes start at 32, apart from tk codes 0 to 18, because getType returns both kinds.
	 */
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

	static String[] keyWords = { "and", "false", "from", "is", "isa", "not",
			"null", "or", "select", "true", "where", null };
	static int[] keyWordsTk = { tvAnd, tvFalse, tvFrom, tvIs, tvIsa, tvNot,
			tvNull, tvOr, tvSelect, tvTrue, tvWhere };

	String nxtTk = null;
	boolean nxtIsString = false;
	StringTokenizer st = null;
	/**
	 * Each of these characters is its own token. "!" is not among them, so "!=" splits into "!"
	 * and "=", but "x!" stays one token.
	 */
	String delim = new String(" =.,\"/*()+-<>");
	boolean isString = false;
	String token = null;
	String prevToken = null;
	int tokenTv = 0;
}
