package org.ralraria.wbemcmd.indication;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;

/**
 * An active indication filter: the WHERE condition of its query, the candidate classes it
 * names with ISA, the projection of its select list, and the registry of active filters by
 * filter path.
 */
abstract class IndFilter extends IndFilterTokenizer {

	/** 8, 9, 10: instance creation, deletion, modification; 16, 17, 18: the class ones. */
	int indType = 0;
	IndSelVariables selVars = null;
	Vector candClasses = new Vector();
	Cond where = null;
	String key = null;

	/** The active filters, by IndHandler.normalizePathToString("if", filter path). */
	static Hashtable filterHt = new Hashtable();

	static final int opLe = 64;
	static final int opGe = 65;
	static final int opNe = 66;

	/**
	 * A node of the condition: AND, OR, NOT over left (and right), ISA of a class, IS NULL, or
	 * a comparison of two operands.
	 */
	private class Cond {
		int op;
		Cond left, right;
		Operand a, b;
		String cls;

		Cond(int op, Cond left, Cond right) {
			this.op = op;
			this.left = left;
			this.right = right;
		}

		Cond(int op, Operand a, Operand b) {
			this.op = op;
			this.a = a;
			this.b = b;
		}
	}

	abstract boolean doFilter(CIMInstance src, CIMInstance prev, String cn);

	abstract void forwardIndication(CIMInstance indication);

	/**
	 * false when the filter could not be taken out of the processor's tables.
	 */
	abstract boolean remove();

	static IndFilter locateIndFilter(CIMObjectPath cop) {
		return (IndFilter) filterHt.get(IndHandler.normalizePathToString("if", cop));
	}

	/**
	 * Takes the filter out of the registry and of the processor's tables.
	 */
	boolean drop() {
		filterHt.remove(key);
		try {
			IndicationProcessor.deactivateFilter(this);
		} catch (CIMException e) {
			return false;
		}
		return true;
	}

	/**
	 * The classes named by ISA in the condition.
	 */
	Enumeration getCandClasses() {
		return candClasses.elements();
	}

	/**
	 * No EventProvider in the tree reads the select list; the projection stays in selVars.
	 */
	Object getSelectExp() {
		return null;
	}

	Object getSourceNamespace() {
		return new CIMObjectPath(null, IndicationProcessor.irh.ns);
	}

	static CIMInstance embedded(CIMInstance ind, String name) {
		CIMProperty p = ind.getProperty(name);
		if (p == null || p.getValue() == null || !(p.getValue().getValue() instanceof CIMInstance))
			return null;
		return (CIMInstance) p.getValue().getValue();
	}

	/**
	 * Tests the condition against the SourceInstance and PreviousInstance of the indication.
	 */
	boolean doFilter(CIMInstance indication) {
		CIMInstance src = embedded(indication, "SourceInstance");
		if (src == null)
			return false;
		return doFilter(src, embedded(indication, "PreviousInstance"), src.getClassName());
	}

	/**
	 * The whole instance for "select *", the selected properties of "name" (sourceinstance or
	 * previousinstance), or null when none of them is selected.
	 */
	CIMInstance genResult(CIMInstance inst, String name) {
		if (selVars.locatePropList("*") != null)
			return inst;
		String[] props = selVars.locatePropList(name);
		return props == null ? null : inst.filterProperties(props, true, true);
	}

	CIMClass genResult(CIMClass cls, String name) {
		if (selVars.locatePropList("*") != null || selVars.locatePropList(name) != null)
			return cls;
		return null;
	}

	/**
	 * Parses the tokens after WHERE up to the end of the query:
	 * cond := and {OR and}; and := not {AND not}; not := NOT not | ( cond ) | test;
	 * test := operand (ISA class | IS [NOT] NULL|TRUE|FALSE | op operand), op one of
	 * = <> != < > <= >=; operand := name{.name} | "string" | [-]number | TRUE | FALSE.
	 */
	void parseWhere() throws IndWqlParsingException {
		getTokenAndType();
		where = parseOr();
		if (tokenTv != tkEos)
			throw new IndWqlParsingException("unexpected token: " + token);
	}

	Cond parseOr() throws IndWqlParsingException {
		Cond c = parseAnd();
		while (tokenTv == tvOr) {
			getTokenAndType();
			c = new Cond(tvOr, c, parseAnd());
		}
		return c;
	}

	Cond parseAnd() throws IndWqlParsingException {
		Cond c = parseNot();
		while (tokenTv == tvAnd) {
			getTokenAndType();
			c = new Cond(tvAnd, c, parseNot());
		}
		return c;
	}

	Cond parseNot() throws IndWqlParsingException {
		Cond c;
		if (tokenTv == tvNot) {
			getTokenAndType();
			return new Cond(tvNot, parseNot(), null);
		}
		if (tokenTv == tkOpenParen) {
			getTokenAndType();
			c = parseOr();
			if (tokenTv != tkCloseParen)
				throw new IndWqlParsingException(") expected");
			getTokenAndType();
			return c;
		}
		Operand a = parseOperand();
		int op = tokenTv;
		if (op == tvIsa) {
			if (getTokenAndType() != tkVar && tokenTv != tkStr)
				throw new IndWqlParsingException("class name expected after ISA");
			c = new Cond(tvIsa, a, null);
			c.cls = token;
			candClasses.addElement(token);
			getTokenAndType();
			return c;
		}
		if (op == tvIs) {
			boolean not = getTokenAndType() == tvNot;
			if (not)
				getTokenAndType();
			if (tokenTv == tvNull)
				c = new Cond(tvNull, a, null);
			else if (tokenTv == tvTrue || tokenTv == tvFalse)
				c = new Cond(tkEquals, a, new Operand(tkBool, Boolean.valueOf(tokenTv == tvTrue)));
			else
				throw new IndWqlParsingException("NULL, TRUE or FALSE expected after IS");
			getTokenAndType();
			return not ? new Cond(tvNot, c, null) : c;
		}
		if (op == tkNot) {
			if (getTokenAndType() != tkEquals)
				throw new IndWqlParsingException("= expected after !");
			op = opNe;
			getTokenAndType();
		} else if (op == tkLwt || op == tkGrt) {
			// "<=", ">=" and "<>" arrive as two tokens
			getTokenAndType();
			if (tokenTv == tkEquals || tokenTv == tkGrt && op == tkLwt) {
				op = tokenTv == tkGrt ? opNe : op == tkLwt ? opLe : opGe;
				getTokenAndType();
			}
		} else if (op == tkEquals)
			getTokenAndType();
		else
			throw new IndWqlParsingException("operator expected: " + token);
		return new Cond(op, a, parseOperand());
	}

	/**
	 * Reads the operand starting at the current token and the token after it.
	 */
	Operand parseOperand() throws IndWqlParsingException {
		Operand o;
		long sign = 1;
		if (tokenTv == tkMinus || tokenTv == tkPlus) {
			sign = tokenTv == tkMinus ? -1 : 1;
			if (getTokenAndType() != tkNum)
				throw new IndWqlParsingException("number expected: " + token);
		}
		if (tokenTv == tkVar) {
			if (!token.equalsIgnoreCase("sourceinstance") && !token.equalsIgnoreCase("previousinstance"))
				throw new IndWqlParsingException("unknown variable: " + token);
			o = new Operand();
			o.type = tkIdent;
			o.addComp(token);
			while (getTokenAndType() == tkPeriod) {
				if (getTokenAndType() != tkVar)
					throw new IndWqlParsingException("property name expected: " + token);
				o.addComp(token);
			}
			return o;
		}
		if (tokenTv == tkNum) {
			try {
				o = new Operand(tkNum, sign * Long.parseLong(token));
			} catch (NumberFormatException e) {
				throw new IndWqlParsingException("invalid number: " + token);
			}
		} else if (tokenTv == tkStr)
			o = new Operand(tkStr, token);
		else if (tokenTv == tvTrue || tokenTv == tvFalse)
			o = new Operand(tkBool, Boolean.valueOf(tokenTv == tvTrue));
		else
			throw new IndWqlParsingException("operand expected: " + token);
		getTokenAndType();
		return o;
	}

	/**
	 * The condition on the instances doFilter has set; a comparison of different types makes
	 * the condition false, a comparison with a missing (NULL) property is itself false.
	 */
	boolean execute() {
		try {
			return where == null || eval(where);
		} catch (CIMException e) {
			return false;
		}
	}

	boolean eval(Cond c) throws CIMException {
		if (c.op == tvOr)
			return eval(c.left) || eval(c.right);
		if (c.op == tvAnd)
			return eval(c.left) && eval(c.right);
		if (c.op == tvNot)
			return !eval(c.left);
		if (c.op == tvIsa) {
			Operand v = value(c.a);
			if (v.type != tkRef)
				throw new IndInvVarException(c.a.toString());
			String cn = (String) v.comp.elementAt(0);
			return cn.equalsIgnoreCase(c.cls)
				|| IndicationProcessor.provHdl.getChildClassNames(c.cls).contains(cn.toLowerCase());
		}
		if (c.op == tvNull) {
			try {
				return value(c.a).comp.elementAt(0) == null;
			} catch (IndIdentNotFoundException e) {
				return true;
			}
		}
		Operand a, b;
		try {
			a = value(c.a);
			b = value(c.b);
		} catch (IndIdentNotFoundException e) {
			return false;
		}
		if (a.comp.elementAt(0) == null || b.comp.elementAt(0) == null)
			return false;
		if (a.type != b.type || a.type == tkBool && c.op != tkEquals && c.op != opNe)
			throw new IndInvVarException(a.getType() + " " + b.getType());
		switch (c.op) {
		case tkEquals:
			return a.equals(b);
		case opNe:
			return !a.equals(b);
		case tkLwt:
			return a.less(b);
		case tkGrt:
			return a.greater(b);
		case opLe:
			return !a.greater(b);
		default:
			return !a.less(b);
		}
	}

	Operand value(Operand o) throws IndIdentNotFoundException {
		return o.type == tkIdent ? o.getValue() : o;
	}
}
