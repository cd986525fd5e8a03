package org.ralraria.wbemcmd.query;

import com.alderia.cimProvider.PromiseProviderLog;

import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMProperty;

/**
 * this class builds the expression tree by parsing the query behind WHERE.
 */
public class BinaryRelQueryExp extends WQLExp implements WQLParserConstants
{
	private BTreeNode btnRoot = null;
	private WQLParserTokenManager mgr = null;
	private WQLParser parser = null;
	private Vector vQuery = null;
	private Stack stOpStack = null;
	private Stack stExpStack = null;
	private Stack stPartTreeStack = null;
	private Stack stEnumStack = null;
	private Vector vAllIns = null;
	private Vector vPropertiesWhere = null;

	// this value show in which kind the expression is built
	private static final int ZERO_V = 1000;		// expression on both sides are partial trees 
	private static final int ONELEFT_V = 1001;	// expression on the right side is a partial tree, on the left are leaves 
	private static final int ONERIGHT_V = 1002;	// expression on the left side is a partial tree, on the right are leaves 
	private static final int BOTH_V = 1003;		// expression on both sides are leaves

	// methods -------------------------------------------------------------------------------------
	/**
	* constructor.
	* @param	String strExpression the expression behind WHERE till to the end
	* @param	WQLParserTokenManager the tokenmanager of the parser
	* @param	WQLParser the parser
	* @throw	ParseException, if there are some syntax errors
	*/
	public BinaryRelQueryExp(String strExpression, WQLParserTokenManager mgr, WQLParser parser) throws ParseException
	{
		PromiseProviderLog.log("BinaryRelQueryExp(" + strExpression + ") reached...");

		this.strExpression = strExpression;
		this.mgr = mgr;
		this.parser = parser;		
		vQuery = new Vector();
		vPropertiesWhere = new Vector();
		stOpStack = new Stack();
		stExpStack = new Stack();
		stPartTreeStack = new Stack();
		stEnumStack = new Stack();
		// checkSyntax fills vQuery, which makeTree reads, so this order is fixed.
		checkSyntax(); // check syntax and make the query as vector
		btnRoot = makeTree();

		PromiseProviderLog.log("btree dump:");
		printTree(btnRoot);
		PromiseProviderLog.log("");

		// useTree intersects at every node that is not a NOT, so the ORs must be rewritten before
		// applyTree runs.
		simplifyTree();

		PromiseProviderLog.log("btree dump:");
		printTree(btnRoot);
		PromiseProviderLog.log("");

	}

	/**
	* makes a binary tree from the tokens in vQuery.
	* Leaf expressions (identifier, operator, value) are pushed to the expression stack,
	* the logical operators (AND, OR, NOT) and brackets to the operator stack. Depending on
	* the following tokens every operator gets a value (ZERO_V, ONELEFT_V, ONERIGHT_V, BOTH_V),
	* which tells makePartTree() where its operands come from. Finished partial trees, which
	* are needed later as left side, are kept on the partial tree stack.
	*
	* @return	BTreeNode the root of the binary tree
	* @throw	ParseException, if there are some syntax errors
	*/
	private BTreeNode makeTree() throws ParseException
	{
		PromiseProviderLog.log("makeTree() reached...");
		Token token = null;
		// 1, if the left operand of the next operator is the current partial tree,
		// 0, if it is a leaf or a new partial tree starts
		int treeOnLeft = 0;

		for (int i=0; i<vQuery.size(); i++)
		{
			String querypart = (String)vQuery.elementAt(i);
			PromiseProviderLog.log("makeTree() querypart: " + querypart);

			token = mgr.checkExp(querypart);

			// Types IDENTIFIER, CLASS and SUPERCLASS start a leaf with the identifier first; CLASS and
			// SUPERCLASS are handled as __CLASS and __SUPERCLASS in compareExpressionWithInstances. Each i++ below
			// consumes one more token of the leaf, so the loop resumes behind it.
			if (token.getTokenType() == IDENTIFIER || token.getTokenType() == CLASS ||
					token.getTokenType() == SUPERCLASS) {
				// <identifier> <operator> <value> or <identifier> IS [NOT] <TRUE/FALSE/UNKNOWN/NULL>
				String strIdent = token.getTokenValue();
				String strOp = null;
				Token tkValue = null;
				i++;
				String querypart1 = (String)vQuery.elementAt(i);
				Token tkOp = mgr.checkExp(querypart1);
				if (tkOp.getTokenType() == LT || tkOp.getTokenType() == GT || tkOp.getTokenType() == EQ) {
					strOp = tkOp.getTokenValue();
					i++;
					String querypart2 = (String)vQuery.elementAt(i);
					tkValue = mgr.checkExp(querypart2);
					// checkSyntax splits at '<', '>' and '=', so "A <= 5" arrives as "A", "<",
					// "=", "5". If the third token is not a value (a literal), it is taken as the
					// second character, and strOp becomes "<=".
					if (tkValue.getTokenType() != STRING_LITERAL && tkValue.getTokenType() != NUMERIC_LITERAL) {
						// operator made of two characters like <=, >=, <>
						if (tkValue.getTokenType() != EQ && tkValue.getTokenType() != GT) {
							throw new ParseException("after an operator must follow a value: " +
								tkValue.getTokenValue());
						}
						strOp = strOp + tkValue.getTokenValue();
						i++;
						String querypart3 = (String)vQuery.elementAt(i);
						tkValue = mgr.checkExp(querypart3);
						if (tkValue.getTokenType() != STRING_LITERAL && tkValue.getTokenType() != NUMERIC_LITERAL) {
							throw new ParseException("after an operator must follow a value: " +
								tkValue.getTokenValue());
						}
					}
				} else if (tkOp.getTokenType() == IS) {
					// IS or IS NOT
					strOp = tkOp.getTokenValue();
					i++;
					String querypart2 = (String)vQuery.elementAt(i);
					tkValue = mgr.checkExp(querypart2);
					// The NOT is joined with exactly one space to give "IS NOT". spinOperator
					// compares against this exact text.
					if (tkValue.getTokenType() == NOT) {
						strOp = strOp + " " + tkValue.getTokenValue();
						i++;
						String querypart3 = (String)vQuery.elementAt(i);
						tkValue = mgr.checkExp(querypart3);
					}
					if (tkValue.getTokenType() != TRUE && tkValue.getTokenType() != FALSE &&
							tkValue.getTokenType() != NULL && tkValue.getTokenType() != UNKNOWN) {
						throw new ParseException("after IS / IS NOT must follow TRUE/FALSE/UNKNOWN or NULL: " +
							tkValue.getTokenValue());
					}
				} else {
					throw new ParseException("after an identifier must follow an operator or IS: " +
						tkOp.getTokenValue());
				}
				// Every leaf stores identifier, operator text and value token in this order,
				// whatever order the query used.
				ValueExp exp = new ValueExp(strIdent, strOp, tkValue);
				stExpStack.push(exp);
				PromiseProviderLog.log(exp + " on exp stack pushed");

			} else if (token.getTokenType() == STRING_LITERAL || token.getTokenType() == NUMERIC_LITERAL) {
				// <value> <operator> <identifier>
				String strIdent = null;
				String strOp = null;
				// The value-first form fills the same slots as the identifier-first form. The
				// operator is mirrored, so "5 < A" is stored as "A > 5".
				Token tkValue = token;
				i++;
				String querypart1 = (String)vQuery.elementAt(i);
				Token tkOp = mgr.checkExp(querypart1);
				if (tkOp.getTokenType() == LT || tkOp.getTokenType() == GT || tkOp.getTokenType() == EQ) {
					strOp = tkOp.getTokenValue();
					i++;
					String querypart2 = (String)vQuery.elementAt(i);
					Token tkIdent = mgr.checkExp(querypart2);
					if (tkIdent.getTokenType() == IDENTIFIER) {
						strIdent = tkIdent.getTokenValue();
					} else {
						if (tkIdent.getTokenType() != EQ && tkIdent.getTokenType() != GT) {
							throw new ParseException("after an operator must follow an identifier: " +
								tkIdent.getTokenValue());
						}
						strOp = strOp + tkIdent.getTokenValue();
						i++;
						String querypart3 = (String)vQuery.elementAt(i);
						tkIdent = mgr.checkExp(querypart3);
						if (tkIdent.getTokenType() != IDENTIFIER) {
							throw new ParseException("after an operator must follow an identifier: " +
								tkIdent.getTokenValue());
						}
						strIdent = tkIdent.getTokenValue();
					}
					if (strOp.startsWith("<") && !strOp.equals("<>"))
						strOp = ">" + strOp.substring(1);
					else if (strOp.startsWith(">"))
						strOp = "<" + strOp.substring(1);
				}
				ValueExp exp = new ValueExp(strIdent, strOp, tkValue);
				stExpStack.push(exp);
				PromiseProviderLog.log(exp + " on exp stack pushed");

			} else if (token.getTokenType() == TRUE || token.getTokenType() == FALSE ||
					token.getTokenType() == UNKNOWN || token.getTokenType() == NULL) {
				// <TRUE/FALSE/UNKNOWN/NULL> IS [NOT] <identifier>
				Token tkKeyword = token;
				i++;
				String querypart1 = (String)vQuery.elementAt(i);
				Token tkOp = mgr.checkExp(querypart1);
				if (tkOp.getTokenType() != IS) {
					throw new ParseException("after TRUE/FALSE/UNKNOWN/NULL must follow IS: " +
						tkOp.getTokenValue());
				}
				String strOp = tkOp.getTokenValue();
				i++;
				String querypart2 = (String)vQuery.elementAt(i);
				Token tkIdent = mgr.checkExp(querypart2);
				if (tkIdent.getTokenType() == NOT) {
					strOp = strOp + " " + tkIdent.getTokenValue();
					i++;
					String querypart3 = (String)vQuery.elementAt(i);
					tkIdent = mgr.checkExp(querypart3);
				}
				if (tkIdent.getTokenType() != IDENTIFIER) {
					throw new ParseException("after is IS/IS NOT must follow an identifier: " +
						tkIdent.getTokenValue());
				}
				// The keyword-first form is stored like "<identifier> IS [NOT] <keyword>".
				ValueExp exp = new ValueExp(tkIdent.getTokenValue(), strOp, tkKeyword);
				stExpStack.push(exp);
				PromiseProviderLog.log(exp + " on exp stack pushed");

			} else if (token.getTokenType() == AND) { //AND
				Token tkNext;
				if (i + 1 >= vQuery.size()) {
					// Nothing follows the AND. Type NOTHING matches none of the leaf or bracket tests
					// below.
					tkNext = new Token(NOTHING, "");
				} else {
					String querypart1 = (String)vQuery.elementAt(i+1);
					tkNext = mgr.checkExp(querypart1);
				}

				try
				{
					// clean stack until... (== priority)
					if (!stOpStack.empty()) {	
						BTreeOperator tmpOp = (BTreeOperator)stOpStack.peek();
						// Pending operators of type AND up to below LPAREN, i.e. ANDs and NOTs, are
						// reduced first. This makes NOT bind tighter than AND and groups a chain
						// of ANDs from the left. Brackets and ORs stay on the stack.
						if (tmpOp.getOp() >= AND && tmpOp.getOp() < LPAREN) {
							cleanStackUntil(AND);	
						}
					}

					// The leaf just pushed is the left operand. The NOT or '(' that follows
					// produces the right operand as btnRoot.
					if (treeOnLeft == 0 && (tkNext.getTokenType() == NOT || tkNext.getTokenType() == LPAREN)) {
						// leaf on the left, a partial tree follows on the right
						stOpStack.push(new BTreeOperator(token.getTokenType(), ONELEFT_V));
						treeOnLeft = 0;
					} else if (treeOnLeft == 0 && (tkNext.getTokenType() == IDENTIFIER || tkNext.getTokenType() == STRING_LITERAL
							|| tkNext.getTokenType() == NUMERIC_LITERAL || tkNext.getTokenType() == TRUE
							|| tkNext.getTokenType() == FALSE || tkNext.getTokenType() == UNKNOWN
							|| tkNext.getTokenType() == NULL || tkNext.getTokenType() == CLASS
							|| tkNext.getTokenType() == SUPERCLASS)) {
						// leaves on both sides
						stOpStack.push(new BTreeOperator(token.getTokenType(), BOTH_V));
						// Once this AND is reduced with its two leaves, the next operator finds a
						// partial tree on its left.
						treeOnLeft = 1;
					} else if (treeOnLeft == 1 && (tkNext.getTokenType() == IDENTIFIER || tkNext.getTokenType() == STRING_LITERAL
							|| tkNext.getTokenType() == NUMERIC_LITERAL || tkNext.getTokenType() == TRUE
							|| tkNext.getTokenType() == FALSE || tkNext.getTokenType() == UNKNOWN
							|| tkNext.getTokenType() == NULL || tkNext.getTokenType() == CLASS
							|| tkNext.getTokenType() == SUPERCLASS)) {
						// partial tree on the left, leaf on the right
						stOpStack.push(new BTreeOperator(token.getTokenType(), ONERIGHT_V));
						treeOnLeft = 1;
					} else {
						if (treeOnLeft != 1 || tkNext.getTokenType() != NOT && tkNext.getTokenType() != LPAREN) {
							throw new ParseException("malformed query error: " +
								token.getTokenValue());
						}
						// close the open partial tree on the left side
						stOpStack.push(new BTreeOperator(token.getTokenType(), ZERO_V));
						// Building the right side will overwrite btnRoot, so the finished left
						// tree is parked here. makePartTree with ZERO_V pops it back as the left
						// operand.
						stPartTreeStack.push(btnRoot);
						treeOnLeft = 0;
					}
				}
				catch (EmptyStackException ese)
				{
					throw new ParseException("makeTree() stack is empty while handling AND: " + ese);
				}

			} else if (token.getTokenType() == OR) { //OR
				Token tkNext;
				if (i + 1 >= vQuery.size()) {
					tkNext = new Token(NOTHING, "");
				} else {
					String querypart1 = (String)vQuery.elementAt(i+1);
					tkNext = mgr.checkExp(querypart1);
				}

				// look for the token behind the following leaf expression
				Token tkAfter;
				// The OR looks past the leaf that follows it, because an AND right behind that
				// leaf binds tighter and takes that leaf as its own operand. For "A=b OR B=c AND
				// D=e", with i on the OR: i+1 is B, i+2 is "=", i+3 is c, so tkAfter becomes the
				// token at i+4, the AND. For "B<=c" the operator arrives split into "<" and "=",
				// so the token behind the leaf sits at i+5. Past the end, a token of type NOTHING
				// stands for "nothing follows".
				if (i + 2 >= vQuery.size()) {
					tkAfter = new Token(NOTHING, "");
				} else {
					String querypart1 = (String)vQuery.elementAt(i+2);
					tkAfter = mgr.checkExp(querypart1);
				}
				if (tkAfter.getTokenType() == EQ || tkAfter.getTokenType() == LT || tkAfter.getTokenType() == GT
						|| tkAfter.getTokenType() == IS) {
					if (i + 3 >= vQuery.size()) {
						tkAfter = new Token(NOTHING, "");
					} else {
						String querypart1 = (String)vQuery.elementAt(i+3);
						tkAfter = mgr.checkExp(querypart1);
					}
					int twoPartOp = 0;
					if (tkAfter.getTokenType() == EQ || tkAfter.getTokenType() == GT || tkAfter.getTokenType() == NOT) {
						// operator made of two parts like <=, >=, IS NOT
						twoPartOp = 1;
						if (i + 4 >= vQuery.size()) {
							tkAfter = new Token(NOTHING, "");
						} else {
							String querypart1 = (String)vQuery.elementAt(i+4);
							tkAfter = mgr.checkExp(querypart1);
						}
						if (tkAfter.getTokenType() == IDENTIFIER || tkAfter.getTokenType() == STRING_LITERAL || tkAfter.getTokenType() == NULL
								|| tkAfter.getTokenType() == NUMERIC_LITERAL || tkAfter.getTokenType() >= TRUE && tkAfter.getTokenType() <= UNKNOWN) {
							if (i + 5 >= vQuery.size()) {
								tkAfter = new Token(NOTHING, "");
							} else {
								String querypart1 = (String)vQuery.elementAt(i+5);
								tkAfter = mgr.checkExp(querypart1);
							}
						}
					}
					if (twoPartOp == 1) {
						if (tkAfter.getTokenType() == IDENTIFIER || tkAfter.getTokenType() == STRING_LITERAL
								|| tkAfter.getTokenType() == NUMERIC_LITERAL) {
							if (i + 5 >= vQuery.size()) {
								tkAfter = new Token(NOTHING, "");
							} else {
								String querypart1 = (String)vQuery.elementAt(i+5);
								tkAfter = mgr.checkExp(querypart1);
							}
						}
					} else if (tkAfter.getTokenType() == IDENTIFIER || tkAfter.getTokenType() == STRING_LITERAL || tkAfter.getTokenType() == NULL
							|| tkAfter.getTokenType() == NUMERIC_LITERAL || tkAfter.getTokenType() >= TRUE && tkAfter.getTokenType() <= UNKNOWN) {
						if (i + 4 >= vQuery.size()) {
							tkAfter = new Token(NOTHING, "");
						} else {
							String querypart1 = (String)vQuery.elementAt(i+4);
							tkAfter = mgr.checkExp(querypart1);
						}
					}
				}

				try
				{
					// clean stack until... (== priority)
					if (!stOpStack.empty()) {	
						BTreeOperator tmpOp = (BTreeOperator)stOpStack.peek();
						// Every pending OR, AND and NOT is reduced before this one, so OR binds
						// weakest and a chain of ORs groups from the left.
						if (tmpOp.getOp() >= OR && tmpOp.getOp() < LPAREN) {						
							cleanStackUntil(OR);
						}
					}

					if (treeOnLeft == 1 && (tkNext.getTokenType() == NOT || tkNext.getTokenType() == LPAREN)) {
						// close the open partial tree on the left side
						stOpStack.push(new BTreeOperator(token.getTokenType(), ZERO_V));
						// Same parking as for AND: the right side will overwrite btnRoot.
						stPartTreeStack.push(btnRoot);
						treeOnLeft = 0;
					} else if (treeOnLeft == 0 && (tkNext.getTokenType() == NOT || tkNext.getTokenType() == LPAREN)) {
						stOpStack.push(new BTreeOperator(token.getTokenType(), ONELEFT_V));
						treeOnLeft = 0;
					} else if (treeOnLeft == 0 && (tkNext.getTokenType() == IDENTIFIER || tkNext.getTokenType() == STRING_LITERAL
							|| tkNext.getTokenType() == NUMERIC_LITERAL || tkNext.getTokenType() == TRUE
							|| tkNext.getTokenType() == FALSE || tkNext.getTokenType() == UNKNOWN
							|| tkNext.getTokenType() == NULL || tkNext.getTokenType() == CLASS
							|| tkNext.getTokenType() == SUPERCLASS)) {
						if (tkAfter.getTokenType() == AND) { //AND
							// the following leaf belongs to the AND:
							// A=b OR B=c AND
							stOpStack.push(new BTreeOperator(token.getTokenType(), ONELEFT_V));
							treeOnLeft = 0;
						} else {
							// The leaf must be followed by OR, ')' or the end (NOTHING). Only then
							// does the OR get its right operand as a plain leaf.
							if (tkAfter.getTokenType() != OR && tkAfter.getTokenType() != RPAREN
									&& tkAfter.getTokenType() != NOTHING) {
								throw new ParseException("malformed query error: " +
									token.getTokenValue());
							}
							stOpStack.push(new BTreeOperator(token.getTokenType(), BOTH_V));
							treeOnLeft = 1;
						}
					} else {
						if (treeOnLeft != 1 || tkNext.getTokenType() != IDENTIFIER && tkNext.getTokenType() != STRING_LITERAL
								&& tkNext.getTokenType() != NUMERIC_LITERAL && tkNext.getTokenType() != TRUE
								&& tkNext.getTokenType() != FALSE && tkNext.getTokenType() != UNKNOWN
								&& tkNext.getTokenType() != NULL && tkNext.getTokenType() != CLASS
								&& tkNext.getTokenType() != SUPERCLASS) {
							throw new ParseException("malformed query error:" +
								token.getTokenValue());
						}
						if (tkAfter.getTokenType() == AND) { //AND
							// close the open partial tree on the left side
							stOpStack.push(new BTreeOperator(token.getTokenType(), ZERO_V));
							// The following leaf belongs to the AND, so the OR gets a partial tree
							// on both sides and the current one is parked.
							stPartTreeStack.push(btnRoot);
							treeOnLeft = 0;
						} else {
							if (tkAfter.getTokenType() != OR && tkAfter.getTokenType() != RPAREN
									&& tkAfter.getTokenType() != NOTHING) {
								throw new ParseException("malformed query error: " +
									token.getTokenValue());
							}
							// A partial tree is on the left, a leaf on the right, and nothing that
							// binds tighter follows the leaf.
							stOpStack.push(new BTreeOperator(token.getTokenType(), ONERIGHT_V));
							treeOnLeft = 1;
						}
					}
				}
				catch (EmptyStackException ese)
				{
					throw new ParseException("makeTree() stack is empty while handling OR: " + ese);
				}

			} else if (token.getTokenType() == NOT) { //NOT
				Token tkNext;
				if (i + 1 >= vQuery.size()) {
					tkNext = new Token(NOTHING, "");
				} else {
					String querypart1 = (String)vQuery.elementAt(i+1);
					tkNext = mgr.checkExp(querypart1);
				}

				try
				{
					// clean stack until... (== priority)
					if (!stOpStack.empty()) {	
						BTreeOperator tmpOp = (BTreeOperator)stOpStack.peek();
						// Only pending NOTs are reduced, so "NOT NOT A=b" nests the second NOT
						// under the first.
						if (tmpOp.getOp() >= NOT && tmpOp.getOp() < LPAREN) {						
							cleanStackUntil(NOT);
						}
					}

					if (tkNext.getTokenType() != IDENTIFIER && tkNext.getTokenType() != STRING_LITERAL
							&& tkNext.getTokenType() != NUMERIC_LITERAL && tkNext.getTokenType() != TRUE
							&& tkNext.getTokenType() != FALSE && tkNext.getTokenType() != UNKNOWN
							&& tkNext.getTokenType() != NULL && tkNext.getTokenType() != CLASS
							&& tkNext.getTokenType() != SUPERCLASS) {
						if (tkNext.getTokenType() != LPAREN) {
							throw new ParseException("malformed query error: " +
								token.getTokenValue());
						}
						// NOT in front of a bracket: negates a partial tree
						stOpStack.push(new BTreeOperator(token.getTokenType(), ZERO_V));
						treeOnLeft = 0;
					} else {
						// NOT in front of a leaf
						stOpStack.push(new BTreeOperator(token.getTokenType(), ONELEFT_V));
						// The NOT is reduced with its leaf before the next AND or OR is pushed, so
						// that operator sees a partial tree on its left.
						treeOnLeft = 1;
					}
				}
				catch (EmptyStackException ese)
				{
					throw new ParseException("makeTree() stack is empty while handling NOT: " + ese);
				}

			} else if (token.getTokenType() == LPAREN) { // (
				// '(' is pushed without an expression value and only marks where
				// cleanStackUntilBracket stops. A new partial tree starts behind it.
				stOpStack.push(new BTreeOperator(token.getTokenType()));
				treeOnLeft = 0;
			} else {
				if (token.getTokenType() != RPAREN) { // )
					throw new ParseException("malformed query: " +
						token.getTokenValue());
				}
				cleanStackUntilBracket();
				// The content of the brackets is now btnRoot and acts as the left operand of the
				// next operator.
				treeOnLeft = 1;
			}
		}

		// Operators still waiting after the last token are reduced from the top, so the last one
		// pushed is applied first.
		clearStack();

		try
		{	
			// No operator was reduced, as in "A=b" or "(A=b)", so the only leaf becomes the root.
			if (btnRoot == null && !stExpStack.empty())		
			{
				// (A=b)
				btnRoot = new BTreeLeaf((ValueExp)stExpStack.pop());
			} 
			// a NOT on the root, which still needs its operand
			else if (btnRoot != null && btnRoot.getOp() == NOT && !stExpStack.empty()) {
				// For "NOT (A=b)" the ')' finds the '(' directly on top and reduces nothing.
				// clearStack then builds a NOT over a null btnRoot, and the leaf still on the
				// expression stack is attached here.
				BTreeLeaf rootLeaf = new BTreeLeaf((ValueExp)stExpStack.pop());
				btnRoot.setLeft(rootLeaf);
			}
		}
		catch (EmptyStackException ese)
		{
			throw new ParseException("empty stack in makeTree(): " + ese);
		}
		return btnRoot;
	}
	/** 
	* This method splits the query into tokens, saves them in a vector
	* to get an access through the elements easily and throws a ParseException if the syntax contains
	* not supported operators or keywords.
	* The checks make sure, that only supported keywords follow after another.
	* 
	* @throw 	ParseException, if there are some errors in the query
	*/
	private void checkSyntax() throws ParseException	{
		PromiseProviderLog.log("checkSyntax() reached...");
		int cntBrackets = 0;

		// the delimiters are returned as tokens too
		StringTokenizer stQuery = new StringTokenizer(strExpression, 
			" ()\n\t<>=", true);

		// find values, and puts them into an vector
		while (stQuery.hasMoreElements())
		{
			// The tokenizer returns every space, bracket, '<', '>' and '=' as a token of its own.
			// That is why makeTree rebuilds two-character operators.
			String nextTok = stQuery.nextToken();
			// find the begin of an value-String
			if (nextTok.startsWith("\"") && !nextTok.endsWith("\""))
			{
				// A quoted value with blanks is split by the tokenizer. The pieces, delimiters
				// included, are joined again until one piece ends with a quote: "\"my", " ",
				// "disk\"" gives "\"my disk\"". A lone quote both starts and ends with a quote and
				// is not joined.
				String strSub = null;
				// get the fragment of the value with the whitespaces
				while (!(strSub = stQuery.nextToken()).endsWith("\""))
				{
					nextTok += strSub;
				}
				// get the last characters of the value with the trailing "
				nextTok += strSub;
			}
			
			// put the current token into the vector 
			if (!nextTok.trim().equals("")) {
				// Blanks, newlines and tabs came back as tokens and are dropped here. Blanks
				// inside a joined quoted value stay.
				vQuery.addElement(nextTok);
			}
		}
		
		// the previous token, initially an invisible '('
		Token tFuture = new Token(LPAREN, "(");

		// Each token is checked only against the token before it.
		for (int i=0; i<vQuery.size(); i++) {
			String checkExp = (String)vQuery.elementAt(i);
			Token tkCurrent = mgr.checkExp(checkExp);

			if (tkCurrent.getTokenType() == STRING_LITERAL || tkCurrent.getTokenType() == NUMERIC_LITERAL ||
					tkCurrent.getTokenType() == TRUE || tkCurrent.getTokenType() == FALSE
					|| tkCurrent.getTokenType() == NULL || tkCurrent.getTokenType() == UNKNOWN
					|| tkCurrent.getTokenType() == CLASS || tkCurrent.getTokenType() == SUPERCLASS) 
			{
				// value or keyword must follow an operator, IS, AND, OR, NOT or '('
				if (tFuture.getTokenType() != EQ && tFuture.getTokenType() != NE
						&& tFuture.getTokenType() != GT && tFuture.getTokenType() != LT
						&& tFuture.getTokenType() != GE && tFuture.getTokenType() != LE
						&& tFuture.getTokenType() != LPAREN && tFuture.getTokenType() != AND
						&& tFuture.getTokenType() != OR && tFuture.getTokenType() != NOT
						&& tFuture.getTokenType() != IS) {
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}
			} else if (tkCurrent.getTokenType() == AND || tkCurrent.getTokenType() == OR ) {
				// AND OR
				if (tFuture.getTokenType() != STRING_LITERAL && tFuture.getTokenType() != NUMERIC_LITERAL
						&& tFuture.getTokenType() != TRUE && tFuture.getTokenType() != FALSE
						&& tFuture.getTokenType() != UNKNOWN && tFuture.getTokenType() != NULL
						&& tFuture.getTokenType() != IDENTIFIER && tFuture.getTokenType() != RPAREN
						&& tFuture.getTokenType() != CLASS && tFuture.getTokenType() != SUPERCLASS) {
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}				
			} else if (tkCurrent.getTokenType() == NOT) {
				// NOT is bound to be behind AND, OR, ( or IS
				if (tFuture.getTokenType() != AND && tFuture.getTokenType() != OR
						&& tFuture.getTokenType() != LPAREN && tFuture.getTokenType() != IS) {
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}
			} else if (tkCurrent.getTokenType() == LPAREN) {
				// ( is not behind an identifier
				if (tFuture.getTokenType() != LPAREN && tFuture.getTokenType() != AND
						&& tFuture.getTokenType() != OR && tFuture.getTokenType() != NOT) {
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}
				// Only the final balance of the brackets is checked.
				cntBrackets++;
			} else if (tkCurrent.getTokenType() == RPAREN) {
				// ) is not behind an operator
				if (tFuture.getTokenType() != IDENTIFIER && tFuture.getTokenType() != STRING_LITERAL
						&& tFuture.getTokenType() != NUMERIC_LITERAL && tFuture.getTokenType() != TRUE
						&& tFuture.getTokenType() != FALSE && tFuture.getTokenType() != UNKNOWN
						&& tFuture.getTokenType() != NULL && tFuture.getTokenType() != RPAREN
						&& tFuture.getTokenType() != CLASS && tFuture.getTokenType() != SUPERCLASS) {
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}
				cntBrackets--;
			} else if (tkCurrent.getTokenType() == IDENTIFIER) {
				// identifier must follow a left parenthesis, an AND, an OR, a NOT, an operator or IS
				if (tFuture.getTokenType() != AND && tFuture.getTokenType() != OR
						&& tFuture.getTokenType() != NOT && tFuture.getTokenType() != LPAREN
						&& tFuture.getTokenType() != EQ && tFuture.getTokenType() != NE
						&& tFuture.getTokenType() != LT && tFuture.getTokenType() != GT
						&& tFuture.getTokenType() != LE && tFuture.getTokenType() != GE
						&& tFuture.getTokenType() != IS) 
				{
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}				
			} else if (tkCurrent.getTokenType() == IS || 
					 	tkCurrent.getTokenType() == EQ ||
				   		tkCurrent.getTokenType() == NE || 
				   		tkCurrent.getTokenType() == GT ||
				   		tkCurrent.getTokenType() == LT ||
				   		tkCurrent.getTokenType() == GE ||
				   		tkCurrent.getTokenType() == LE)
			{
				// operator must follow an identifier, a value, a keyword or the first part of an operator
				if (tFuture.getTokenType() != STRING_LITERAL && tFuture.getTokenType() != NUMERIC_LITERAL
						&& tFuture.getTokenType() != IDENTIFIER && tFuture.getTokenType() != TRUE
						&& tFuture.getTokenType() != FALSE && tFuture.getTokenType() != UNKNOWN
						&& tFuture.getTokenType() != LT && tFuture.getTokenType() != GT
						&& tFuture.getTokenType() != NULL && tFuture.getTokenType() != CLASS
						&& tFuture.getTokenType() != SUPERCLASS) 
				{
					throw new ParseException("maleformed query behind WHERE-error before: " +
							tkCurrent.getTokenValue());
				}
			} else {
				throw new ParseException("there a an unsupported keyword into the query behind the WHERE : "
					+ tkCurrent.getTokenValue());
			}
			
			tFuture = tkCurrent;
		}

		// check the number of "()" for a correct nesting
		if (cntBrackets != 0) {
			throw new ParseException("there is not the same value of open and close brackets");
		}
	}

	/** 
	* resolves the operators on the stack into partial trees until the matching '('
	* 
	* @return	void
	*/
private void cleanStackUntilBracket()
throws ParseException
{
	PromiseProviderLog.log("cleanStackUntilBracket() reached");
	try
	{
		// Pops and reduces until the '(' turns up. The '(' itself is dropped.
		BTreeOperator tmpOp = (BTreeOperator)stOpStack.pop();
		while (tmpOp.getOp() != LPAREN) {
			makePartTree(tmpOp.getOp(), tmpOp.getExpValue());
			if (!stOpStack.empty()) {
				tmpOp = (BTreeOperator)stOpStack.pop();	
			}
		}
	}
	catch (EmptyStackException ese)
	{
		throw new ParseException("stack exception in cleanStackUntilBracket(): " + ese);
	}
}

/**
 * Reduces operators from the top while their type is at least ops and below LPAREN. It stops at a
 * lower type or at a bracket.
 */
private void cleanStackUntil(int ops)
throws ParseException
{
	PromiseProviderLog.log("cleanStackUntil() reached...");
	try
	{
		if (!stOpStack.empty()) {
			BTreeOperator tmpOp = (BTreeOperator)stOpStack.peek();
			while (!stOpStack.empty() &&
				   tmpOp.getOp() >= ops && tmpOp.getOp() < LPAREN) {

				tmpOp = (BTreeOperator)stOpStack.pop();
				makePartTree(tmpOp.getOp(), tmpOp.getExpValue());
				if (!stOpStack.empty()) {
					tmpOp = (BTreeOperator)stOpStack.peek();
				}
			}
		}
	}
	catch (EmptyStackException ese)
	{
		throw new ParseException("stack exception in cleanStackUntil(): " + ese);
	}
}

private void clearStack()
throws ParseException
{
	PromiseProviderLog.log("clearStack() reached...");
	try
	{
		if (!stOpStack.empty()) {
			while (!stOpStack.empty()) {
				BTreeOperator tmpOp = (BTreeOperator)stOpStack.pop();
				makePartTree(tmpOp.getOp(), tmpOp.getExpValue());
			}
		}
	}
	catch (EmptyStackException ese)
	{
		throw new ParseException("stack exception in clearStack(): " + ese);
	}
}

/**
 * Builds one inner node for op and makes it the new btnRoot, so btnRoot always holds the latest
 * partial tree. expValue says where the operands come from: ZERO_V takes the left side from
 * stPartTreeStack and the old btnRoot as the right side; ONELEFT_V takes a leaf from the
 * expression stack as left and btnRoot as right; ONERIGHT_V takes btnRoot as left and a leaf as
 * right; BOTH_V takes two leaves. A NOT accepts only ZERO_V or ONELEFT_V and keeps its operand on
 * the left.
 */
private void makePartTree(int op, int expValue)
throws ParseException
{
PromiseProviderLog.log("makePartTree() reached...");
	if (op == 5) { // NOT
		
		if (expValue == ZERO_V) {
			BTreeInnerNode notNode = new BTreeInnerNode(NOT);
			notNode.setLeft(btnRoot);
			btnRoot = notNode;
		} else if (expValue == ONELEFT_V) {
			// ONELEFT_V
			try {
				// get the current expressionstack-value to the not
				BTreeInnerNode notNode = new BTreeInnerNode(NOT);
				ValueExp curExp = (ValueExp)stExpStack.pop();
				BTreeLeaf leftLeaf = new BTreeLeaf(curExp);
				notNode.setLeft(leftLeaf);
				btnRoot = notNode;
			} catch (EmptyStackException ese) {
				throw new ParseException("stack exception in makePartTree() while handling NOT: " 
					+ ese);
			}
		} else {
			throw new ParseException("error: unknown query");
		}
	} else {
	
		if (expValue == ZERO_V) {
			// ZERO_V
			try {
				// get the partial tree made before for the left side
				BTreeInnerNode root = new BTreeInnerNode(op);
				root.setLeft((BTreeNode)stPartTreeStack.pop());
				root.setRight(btnRoot);
				btnRoot = root;
			} catch (EmptyStackException ese) {
				throw new ParseException("stack exception in makePartTree() while handling " +
					"operator with zero: " + ese);
			}
		} else if (expValue == ONELEFT_V) {
			// ONELEFT_V
			try {
				// get the current expressionstack-value for the left side
				BTreeInnerNode notNode = new BTreeInnerNode(op);
				ValueExp curExp = (ValueExp)stExpStack.pop();
				BTreeLeaf leftLeaf = new BTreeLeaf(curExp);
				notNode.setLeft(leftLeaf);
				notNode.setRight(btnRoot);
				btnRoot = notNode;
			} catch (EmptyStackException ese) {
				throw new ParseException("stack exception in makePartTree() while handling " +
					"operator with one left: " + ese);
			}
	
		} else if (expValue == ONERIGHT_V) {
			// ONERIGHT_V
			try {
				// get the current expressionstack-value for the right side
				BTreeInnerNode notNode = new BTreeInnerNode(op);			
				ValueExp curExp = (ValueExp)stExpStack.pop();
				BTreeLeaf rightLeaf = new BTreeLeaf(curExp);
				notNode.setRight(rightLeaf);
				notNode.setLeft(btnRoot);
				btnRoot = notNode;
			} catch (EmptyStackException ese) {
				throw new ParseException("stack exception in makePartTree() while handling " +
					"operator with one right: " + ese);
			}
		} else if (expValue == BOTH_V) {
			// BOTH_V (both side are leafs)
			try {
				// get the two top expressionstack-values to make the partial tree
				BTreeInnerNode root = new BTreeInnerNode(op);
				// The right operand is popped first because it was pushed last.
				ValueExp curExpRight = (ValueExp)stExpStack.pop();
				BTreeLeaf rightLeaf = new BTreeLeaf(curExpRight);
				ValueExp curExpLeft = (ValueExp)stExpStack.pop();
				BTreeLeaf leftLeaf = new BTreeLeaf(curExpLeft);
				root.setRight(rightLeaf);
				root.setLeft(leftLeaf);
				btnRoot = root;
			} catch (EmptyStackException ese) {
				throw new ParseException("stack exception in makePartTree() while handling " +
					"operator with both: " + ese);
			}
		} else {
			throw new ParseException("error while making an partial tree");
		}
	}
}

/**
* prints the binary expression tree
* @param 	BTreeNode the binary tree
* @return	void
*/
private void printTree(BTreeNode btnTree)
{
	// Logs the tree in brackets, piece by piece. A NOT prints only its left child.
	PromiseProviderLog.log("(");

	if (btnTree instanceof BTreeInnerNode && btnTree.getOp() == NOT)
	{
		if (btnTree.getLeft() != null)
		{	
			PromiseProviderLog.log(" NOT ");
			printTree(((BTreeInnerNode)btnTree).getLeft());
		}		
	}
	
	if (btnTree instanceof BTreeInnerNode && btnTree.getOp() != NOT)
	{
		if (btnTree.getLeft() != null)
		{	
			printTree(((BTreeInnerNode)btnTree).getLeft());
		}		
	}
	
	if (btnTree instanceof BTreeInnerNode && btnTree.getOp() != NOT)
	{
		if (btnTree.getOp() == OR) {
			PromiseProviderLog.log(" OR ");
		} 
		if (btnTree.getOp() == AND) {
			PromiseProviderLog.log(" AND ");
		} 
	}
	
	if (btnTree instanceof BTreeLeaf)
	{
		PromiseProviderLog.log(((BTreeLeaf)btnTree).getExp().getIdentExp().
			getExpression() + " ");
		PromiseProviderLog.log(((BTreeLeaf)btnTree).getExp().getOpExp().
			getExpression() + " ");
		PromiseProviderLog.log(((BTreeLeaf)btnTree).getExp().getValueExp().
			getExpression());
	}
	
	if (btnTree instanceof BTreeInnerNode && btnTree.getOp() != NOT)
	{
		if (btnTree.getRight() != null)
		{
			printTree(((BTreeInnerNode)btnTree).getRight());
		}
	}

	PromiseProviderLog.log(")");
}

	/**
	* 1. changes " OR " - operations to "NOT (NOT A AND NOT B)"
	* 2. removes double NOTs
	* 3. removes the NOTs in front of leaves by inverting the operator of the leaf
	* @return	void
	*/
	private void simplifyTree() throws ParseException {
		PromiseProviderLog.log("simplifyTree() reached");

		// OR on the root
		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() == OR) {
			// changes A OR B --> NOT (NOT A AND NOT B):
			// add a NOT on the left and right side 
			BTreeInnerNode newRoot = new BTreeInnerNode(NOT);
			newRoot.setLeft(btnRoot);
			// Only the operator changes here. The children are still the original operands and are
			// moved below the new NOT nodes next.
			btnRoot.setOp(AND);

			BTreeInnerNode newLeft = new BTreeInnerNode(NOT);
			newLeft.setLeft(btnRoot.getLeft());

			BTreeInnerNode newRight = new BTreeInnerNode(NOT);
			newRight.setLeft(btnRoot.getRight());
			btnRoot.setLeft(newLeft);
			btnRoot.setRight(newRight);

			btnRoot = newRoot;
		}
		// For "A=b OR C=d" the root becomes NOT(NOT A=b AND NOT C=d). Spinning turns the inner
		// NOTs into A<>b and C<>d, and useTree takes the complement of their intersection, which
		// is the union of the two matches.
		orToNotAndNot(getRootNode());

		// Statement  NOT ( NOT something ) on the root
		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() == NOT &&
				btnRoot.getLeft().getOp() == NOT) {
			// NOT NOT A --> A
			btnRoot = btnRoot.getLeft().getLeft();
		}
		// Rewriting ORs can put a NOT directly above a NOT, e.g. NOT(A OR B). The root is handled
		// above because a node cannot replace itself.
		removeNotNot(getRootNode());

		// Statement  NOT (<Identifierexpression>) on the root
		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() == NOT &&
				btnRoot.getLeft() instanceof BTreeLeaf) {
			btnRoot = btnRoot.getLeft();
			btnRoot.setExp(spinOperator(btnRoot.getExp()));
		}
		spinOperatorsInTree(getRootNode());
	}

	/**
	 * Handles the left subtree first, then ORs in the two children, then the right subtree, which
	 * by then may be the new NOT node. A NOT keeps its operand on the left only, so the right
	 * child is touched only where op is not NOT.
	 */
	private void orToNotAndNot(BTreeNode btnRoot) {
		if (btnRoot instanceof BTreeInnerNode) {
			if (btnRoot.getLeft() != null) {
				orToNotAndNot(btnRoot.getLeft());
			}
		}

		// OR in the left node
		if (btnRoot instanceof BTreeInnerNode &&
			btnRoot.getLeft().getOp() == OR) {
			// changes
			// A OR B --> NOT (NOT A AND NOT B):
			// add a NOT on the left and right side of the node 
			BTreeInnerNode newLeft = new BTreeInnerNode(NOT);
			newLeft.setLeft(btnRoot.getLeft().getLeft());		

			BTreeInnerNode newRight = new BTreeInnerNode(NOT);
			newRight.setLeft(btnRoot.getLeft().getRight());

			btnRoot.getLeft().setLeft(newLeft);
			btnRoot.getLeft().setRight(newRight);
			btnRoot.getLeft().setOp(AND);

			// set a NOT node above the node
			BTreeInnerNode notNode = new BTreeInnerNode(NOT);
			notNode.setLeft(btnRoot.getLeft());
			btnRoot.setLeft(notNode);
		}

		// OR in the right node
		if (btnRoot instanceof BTreeInnerNode &&
			btnRoot.getOp() != NOT && btnRoot.getRight().getOp() == OR) {
			// changes
			// A OR B --> NOT (NOT A AND NOT B):
			// add a NOT on the left and right side of the node 
			BTreeInnerNode newLeft = new BTreeInnerNode(NOT);
			newLeft.setLeft(btnRoot.getRight().getLeft());		

			BTreeInnerNode newRight = new BTreeInnerNode(NOT);
			newRight.setLeft(btnRoot.getRight().getRight());

			btnRoot.getRight().setLeft(newLeft);
			btnRoot.getRight().setRight(newRight);
			btnRoot.getRight().setOp(AND);

			// set a NOT node above the node
			BTreeInnerNode notNode = new BTreeInnerNode(NOT);
			notNode.setLeft(btnRoot.getRight());
			btnRoot.setRight(notNode);
		}

		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() != NOT) {
			if (btnRoot.getRight() != null) {
				orToNotAndNot(btnRoot.getRight());
			}
		}

	}

	/**
	 * Replaces NOT NOT X below this node by X, on either side.
	 */
	private void removeNotNot(BTreeNode btnRoot) {
		if (btnRoot instanceof BTreeInnerNode) {
			if (btnRoot.getLeft() != null) {
				removeNotNot(btnRoot.getLeft());
			}
		}

		// NOT next to NOT left
		if (btnRoot instanceof BTreeInnerNode &&
			btnRoot.getLeft().getOp() == NOT &&
			btnRoot.getLeft().getLeft().getOp() == NOT) {

			btnRoot.setLeft(btnRoot.getLeft().getLeft().getLeft());
		}

		// NOT next to NOT right
		if (btnRoot instanceof BTreeInnerNode &&
			btnRoot.getOp() != NOT && btnRoot.getRight().getOp() == NOT &&
			btnRoot.getRight().getLeft().getOp() == NOT) {

			btnRoot.setRight(btnRoot.getRight().getLeft().getLeft());
		}

		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() != NOT) {
			if (btnRoot.getRight() != null) {
				removeNotNot(btnRoot.getRight());
			}
		}
	}

	/**
	 * A NOT directly above a leaf is replaced by the leaf with the complementary operator, e.g.
	 * NOT (A<=5) becomes A>5.
	 */
	private void spinOperatorsInTree(BTreeNode btnRoot) throws ParseException {
		if (btnRoot instanceof BTreeInnerNode) {
			if (btnRoot.getLeft() != null) {
				spinOperatorsInTree(btnRoot.getLeft());
			}
		}

		// operators in one Statement left
		if (btnRoot instanceof BTreeInnerNode && btnRoot.getLeft().getOp() == NOT &&
			btnRoot.getLeft().getLeft() instanceof BTreeLeaf ) {
			// change the !(A=b) --> A<>b operator
			btnRoot.setLeft(btnRoot.getLeft().getLeft());
			btnRoot.getLeft().setExp(spinOperator(btnRoot.getLeft().getExp()));
		}

		// operators in one Statement right
		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() != NOT && btnRoot.getRight().getOp() == NOT &&
			btnRoot.getRight().getLeft() instanceof BTreeLeaf) {

			// change the !(A=b) --> A<>b operator
			btnRoot.setRight(btnRoot.getRight().getLeft());
			btnRoot.getRight().setExp(spinOperator(btnRoot.getRight().getExp()));
		}

		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() != NOT) {
			if (btnRoot.getRight() != null) {
				spinOperatorsInTree(btnRoot.getRight());
			}
		}
	}

	/**
	 * The passed ValueExp is changed in place and returned. Pairs: = and <>, < and >=, > and <=,
	 * IS and IS NOT. Any other operator text raises a ParseException.
	 */
	private ValueExp spinOperator(ValueExp valueExp) throws ParseException {
		ValueExp valueRetExp = valueExp;

		if (valueExp.getOpExp().getExpression().trim().equals("=")) {
			valueRetExp.setOpExp(new IdentExp("<>"));
		} else if (valueExp.getOpExp().getExpression().trim().equals("<>")) {
			valueRetExp.setOpExp(new IdentExp("="));
		} else if (valueExp.getOpExp().getExpression().trim().equals("<=")) {
			valueRetExp.setOpExp(new IdentExp(">"));
		} else if (valueExp.getOpExp().getExpression().trim().equals(">=")) {
			valueRetExp.setOpExp(new IdentExp("<"));
		} else if (valueExp.getOpExp().getExpression().trim().equals("<")) {
			valueRetExp.setOpExp(new IdentExp(">="));
		} else if (valueExp.getOpExp().getExpression().trim().equals(">")) {
			valueRetExp.setOpExp(new IdentExp("<="));
		} else if (valueExp.getOpExp().getExpression().trim().equalsIgnoreCase("IS") ||
				valueExp.getOpExp().getExpression().trim().equalsIgnoreCase("IS NOT")) {
			if (valueExp.getOpExp().getExpression().trim().equalsIgnoreCase("IS NOT")) {
				valueRetExp.setOpExp(new IdentExp("IS"));
			} else
				valueRetExp.setOpExp(new IdentExp("IS NOT"));
		} else {
			// falls ande operatoren im Ausdruck auftauchen
			throw new ParseException("error unknown operator in expression: " + valueExp);
		}
		return valueRetExp;
 	}

	/* 
	* apply the wql-expression-tree on the Instances
	* @param 	Vector <CIMInstance> the instances for testing on the selected propertyname
	* @return	Vector the instances matching the expression
	*/
	public Vector applyTree(Vector vInstances, Hashtable htAliases) throws org.ralraria.wbemcmd.query.ParseException
	{
		// vAllIns is kept because a NOT in useTree takes the complement against all instances.
		PromiseProviderLog.log("applyTree() reached...");

		// get All instances on which the tree has to aplly
		if (htAliases == null) {
			htAliases = new Hashtable();
		}
		vAllIns = vInstances;

		// A single leaf has no inner node to walk, so it is evaluated directly.
		if (getRootNode() instanceof BTreeLeaf)
		{
			// just one leaf
			Vector vEnum = compareExpressionWithInstances(((BTreeLeaf)getRootNode()).getExp(), vAllIns, 
				htAliases);
			stEnumStack.push(vEnum);

		} else {
			// piece together on the stack from leaf to leaf
			useTree(getRootNode());
		}

		// keep only the instances, which hold the properties used behind WHERE
		return testEnumerationOnInstances();
	}

	/**
	 * Returns, in input order, the instances for which the leaf holds. The property name, resolved
	 * through the aliases, is recorded once per call in vPropertiesWhere. With no instances
	 * nothing is recorded and the list is empty.
	 */
	private Vector compareExpressionWithInstances(ValueExp expExp, Vector vInstances, Hashtable htAliases)
	throws org.ralraria.wbemcmd.query.ParseException
	{
		PromiseProviderLog.log("compareExpressionWithInstances() reached");
		Vector vEnumerationResult = new Vector();
		if (htAliases == null) {
			htAliases = new Hashtable();
		}
		boolean bIsAdded = false;

		for (int i=0; i<vInstances.size(); i++)
		{
			CIMInstance ci = (CIMInstance)vInstances.elementAt(i);
			String strPropValue = null;
			String strExpValue = expExp.getValueExp().getExpression();
			// the operator like =, <, IS ...
			String strOp = expExp.getOpExp().getExpression();		
			Token tkOp = strOp.trim().equalsIgnoreCase("IS NOT") ? new Token(NOT, strOp) : mgr.checkExp(strOp);
			CIMProperty cp = null;
			// find out, if the current identifierExpression-expression is an Alias
			if (htAliases.containsKey(expExp.getIdentExp().getExpression())) {
				// An identifier that is a key in htAliases is replaced by the property name it
				// maps to.
				cp = ci.getProperty((String)htAliases.get(expExp.getIdentExp().getExpression()));
				if (!bIsAdded) {
					vPropertiesWhere.addElement(
						(String)htAliases.get(expExp.getIdentExp().getExpression()));	
					bIsAdded = true;
				}				
			} else {
				cp = ci.getProperty(expExp.getIdentExp().getExpression());
				if (!bIsAdded) {
					vPropertiesWhere.addElement(expExp.getIdentExp().getExpression());	
					bIsAdded = true;
				}
			}
			
			// get the identifier
			Token tkIdent = mgr.checkExp(expExp.getIdentExp().getExpression());

			if (tkIdent.getTokenType() == IDENTIFIER) {
				// if the property is described at all in the class
				int iType = -1;
				// Without the property, strPropValue stays null and iType stays -1. compareValues
				// then decides by the NULL test or by the rule for an unknown type.
				if (cp != null) {
					if (cp.getValue() != null && cp.getValue().getValue() != null) {
						strPropValue = String.valueOf(cp.getValue().getValue());
					} else {
						strPropValue = null;
					}
										
					if (cp.getValue() != null && 
							 cp.getValue().getType() != null) {
						iType = cp.getValue().getType().getType();
					}
				} 
				if (compareValues(strPropValue, strExpValue, iType, tkOp.getTokenType()) == true) {
					vEnumerationResult.addElement(ci);
				}
				
			} else if (tkIdent.getTokenType() == CLASS) { // __CLASS
				// __CLASS is compared as a string (CIMDataType.STRING) with the class name of the instance.
				if (compareValues(ci.getClassName(), strExpValue, CIMDataType.STRING, tkOp.getTokenType()) == true) {
					vEnumerationResult.addElement(ci);
				}
			} else if (tkIdent.getTokenType() == SUPERCLASS) { // __SUPERCLASS
				// __SUPERCLASS asks the parser for the superclass once per instance.
				if (compareValues(parser.getSuperclassFromCIMOM(ci, parser.getClient()), strExpValue, CIMDataType.STRING, tkOp.getTokenType()) == true) {
					vEnumerationResult.addElement(ci);
				}
			} else {
				throw new ParseException("there is an unsupported expression behind WHERE: " + 
					tkIdent.getTokenValue());
			}
			
		}

		return vEnumerationResult;
	}

	/**
	* evaluates the tree bottom up. Every inner node combines the result lists of its children,
	* which lie on the enumeration stack, and pushes its own result list:
	* a NOT node takes all instances, which are not in the result of its child,
	* the other nodes take the instances, which are in the results of both sides.
	* 
	* @param 	BTreeNode the current node
	* @return	void
	*/
	private void useTree(BTreeNode btnRoot)
	throws org.ralraria.wbemcmd.query.ParseException
	{
		// Post-order: children are handled before the parent, so their lists lie on the stack. The
		// left list is pushed before the right one.
		if (btnRoot instanceof BTreeInnerNode) {
			if (btnRoot.getLeft() != null)
			{
				 useTree(btnRoot.getLeft());
			}
		}

		if (btnRoot instanceof BTreeInnerNode && btnRoot.getOp() != NOT) {
			if (btnRoot.getRight() != null)
			{
				 useTree(btnRoot.getRight());
			}
		}

		// NOT: take all instances, which are not in the result of the child
		if (btnRoot.getOp() == NOT) {
			Vector vEnumeration = new Vector();
			if (!stEnumStack.empty())
			{
				Vector vEnum = (Vector)stEnumStack.pop();
                for (int j=0; j<vAllIns.size(); j++) {
                	CIMInstance ci = (CIMInstance)vAllIns.elementAt(j);
                	// loop through the instances and test if the instance match up an getted resultlist element
                	boolean bIsEnumerate = false;
                	for (int k=0; k<vEnum.size(); k++) {
                		CIMInstance ciE = (CIMInstance)vEnum.elementAt(k);
                		// Instances are matched by toString(), not by identity.
                		if (ci.toString().equals(ciE.toString())) {
                			bIsEnumerate = true;
                		}
                	}
                	if (!bIsEnumerate) {
                		vEnumeration.addElement(ci);
                	}
				}
					
				// fill up the new Array
				stEnumStack.push(vEnumeration);
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("NOT: the enumeration stack should not be empty");
			}
		} else if (btnRoot.getOp() != NOT && btnRoot.getLeft() instanceof BTreeLeaf && 
			btnRoot.getRight() instanceof BTreeLeaf) {

			// Leaf children are evaluated here directly. Only inner children leave a list on the
			// stack.
			Hashtable htAliases = null;
			if (parser.getQuery().getSelectExp() != null) {
				htAliases = parser.getQuery().getSelectExp().getSelectList().getAliases();				
			} else {
				htAliases = new Hashtable();
			}

			// make leaf iterations until both side are enumerablearrays
			Vector vLeftEnumeration = compareExpressionWithInstances(
				((BTreeLeaf)btnRoot.getLeft()).getExp(), vAllIns, htAliases);
			Vector vRightEnumeration = compareExpressionWithInstances(
				((BTreeLeaf)btnRoot.getRight()).getExp(), vAllIns, htAliases);

			// compare both enumerations and make up the intersection
			Vector vEnumeration = compareTwoEnumerations(vLeftEnumeration, vRightEnumeration);

			// push to the stack
			stEnumStack.push(vEnumeration);
		} else if (btnRoot.getOp() != NOT && btnRoot.getLeft() instanceof BTreeInnerNode && 
			btnRoot.getRight() instanceof BTreeLeaf) {
			Vector vLeftEnumeration, vRightEnumeration = null;
			if (!stEnumStack.empty())
			{
				vLeftEnumeration = (Vector)stEnumStack.pop();
				vRightEnumeration = compareExpressionWithInstances(
				((BTreeLeaf)btnRoot.getRight()).getExp(), vAllIns, parser.getQuery().getSelectExp() == null ? null :
					parser.getQuery().getSelectExp().getSelectList().getAliases());
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("AND with one right leaf: the enumeration stack should not be empty");
			}

			Vector vEnumeration = compareTwoEnumerations(vLeftEnumeration, vRightEnumeration);
			stEnumStack.push(vEnumeration);	
		} else if (btnRoot.getOp() != NOT && btnRoot.getLeft() instanceof BTreeLeaf && 
			btnRoot.getRight() instanceof BTreeInnerNode)
		{
			Vector vLeftEnumeration = compareExpressionWithInstances(
				((BTreeLeaf)btnRoot.getLeft()).getExp(), vAllIns, parser.getQuery().getSelectExp() == null ? null :
					parser.getQuery().getSelectExp().getSelectList().getAliases());

			Vector vRightEnumeration = null;
			if (!stEnumStack.empty())
			{
				vRightEnumeration = (Vector)stEnumStack.pop();
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("AND with one left leaf: the enumeration stack should not be empty");
			}

			Vector vEnumeration = compareTwoEnumerations(vLeftEnumeration, vRightEnumeration);
			stEnumStack.push(vEnumeration);
		} 
		else if (btnRoot.getOp() != NOT && btnRoot.getLeft() instanceof BTreeInnerNode && 
			btnRoot.getRight() instanceof BTreeInnerNode)   
		{
			// An intersection does not depend on which list is popped first.
			Vector vLeftEnumeration, vRightEnumeration = null;

			if (!stEnumStack.empty())
			{
				vLeftEnumeration = (Vector)stEnumStack.pop();
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("AND without leaf: the enumeration stack should not be empty for left");
			}

			if (!stEnumStack.empty())
			{
				vRightEnumeration = (Vector)stEnumStack.pop();
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("AND without leaf: the enumeration stack should not be empty for right");
			}

			Vector vEnumeration = compareTwoEnumerations(vLeftEnumeration, vRightEnumeration);
			stEnumStack.push(vEnumeration);

		}
	}

	/**
	 * Intersection that keeps the order of the left list. The break adds each left instance at
	 * most once, even when it occurs several times on the right.
	 */
	private Vector compareTwoEnumerations(Vector vLeftEnumeration, Vector vRightEnumeration)
	{
		PromiseProviderLog.log("compareTwoEnumerations() reached...");
		Vector vEnumerationResult = new Vector();

		// keeps the instances of the left list, which are in the right list too (intersection)
		for (int i=0; i<vLeftEnumeration.size(); i++) // test on all elements of the left side
		{
			CIMInstance ci = (CIMInstance)vLeftEnumeration.elementAt(i);
			    for (int j=0; j<vRightEnumeration.size(); j++) 
				{ // test on all elements of the right side
					CIMInstance ciRight = (CIMInstance)vRightEnumeration.elementAt(j);

					if (ci.toString().equals(ciRight.toString())) 
					{
						vEnumerationResult.addElement(ci);
						break;
					}
					
				}
		}

		return vEnumerationResult;
	}

	/**
	 * Drops every instance that lacks a property named behind WHERE, even where the leaf matched,
	 * e.g. "<>" on a missing property or a complement under a NOT.
	 */
	private Vector testEnumerationOnInstances() throws org.ralraria.wbemcmd.query.ParseException
	{
		PromiseProviderLog.log("testEnumerationOnInstances() reached...");
		Vector vResult = new Vector();
		
		if (!stEnumStack.empty())
		{
			Vector vEnumerationResults = (Vector)stEnumStack.pop();
			// for all instances in the enumeration check if they hold the properties 
			// used behind WHERE (__CLASS and __SUPERCLASS are no properties)
			for (int j=0; j<vEnumerationResults.size(); j++) {
				CIMInstance ci = (CIMInstance)vEnumerationResults.elementAt(j);
				
				boolean bIsAdded = true;

				for (int k=0; k<vPropertiesWhere.size(); k++) {
					if (ci.getProperty((String)vPropertiesWhere.elementAt(k)) == null &&
						!((String)vPropertiesWhere.elementAt(k)).equalsIgnoreCase("__CLASS") &&
						!((String)vPropertiesWhere.elementAt(k)).equalsIgnoreCase("__SUPERCLASS")) {

						bIsAdded = false;
					}
				}
				if (bIsAdded == true) {
					vResult.addElement(ci);
				}		
			}				
		} else
		{
			throw new org.ralraria.wbemcmd.query.ParseException("get result from apply tree: enumeration stack should not be empty");
		}

		return vResult;
	}
	
	/**
	 * Compares the property value strLeft with the query value strRight by the operator token type
	 * compValue. datatype is the CIM type or -1.
	 */
	private boolean compareValues(String strLeft, String strRight, int datatype, int compValue)
	throws org.ralraria.wbemcmd.query.ParseException
	{
		// Surrounding quotes of the query value are removed: "\"abc\"" becomes abc.
		if (strRight.startsWith("\"") && strRight.endsWith("\"")) {
			strRight = strRight.substring(1, strRight.length()-1);
		}
	
		// datatype is the CIM type of the property, -1 if it is unknown
		if (strRight != null)
		{
			// comparison with NULL: IS NULL / IS NOT NULL
			if (strRight.equalsIgnoreCase("NULL"))
			{			
				// The NULL test runs before any datatype check, so it also works for missing
				// properties.
				if (compValue == IS && strLeft == null || 
					compValue == NOT && strLeft != null)
				{					
					return true;
				} else
				{
					return false;
				}
			} else if (datatype == -1) {
				// With an unknown datatype only "<>" against a null value matches.
				if (compValue == NE && strLeft == null)
				{					
					return true;
				} else
				{
					return false;
				}
			} else if (datatype == CIMDataType.UINT8 ||
						   datatype == CIMDataType.SINT8 ||
						   datatype == CIMDataType.UINT16 ||
						   datatype == CIMDataType.SINT16 || 
						   datatype == CIMDataType.UINT32 || 
						   datatype == CIMDataType.SINT32 || 
						   datatype == CIMDataType.UINT64 ||
						   datatype == CIMDataType.SINT64
						   ) {					  		
				// integer types
				Long lLeft = null; Long lRight = null;
				// Both sides are parsed as Long. A non-numeric query value and a null property
				// value both end in the catch, since parsing null throws NumberFormatException.
				try {				 
					lLeft = new Long(strLeft);
					lRight = new Long(strRight);	
				} catch (NumberFormatException nfe) {
					throw new org.ralraria.wbemcmd.query.ParseException("an integer property can only be compared with a integer value: "
						 + strRight + "\n" + nfe);
				}
				if (compValue == NE && lLeft.longValue() != lRight.longValue() ||		// left <> right
							compValue == EQ && lLeft.longValue() == lRight.longValue() ||		// left = right
							compValue == LT && lLeft.longValue() < lRight.longValue() ||			// left < right
							compValue == GT && lLeft.longValue() > lRight.longValue() ||		// left > right
							compValue == LE && lLeft.longValue() <= lRight.longValue() ||		// left <= right
							compValue == GE && lLeft.longValue() >= lRight.longValue()) {		// left >= right
								return true;
							
				} else {
					return false;
				}
	
			} else if (datatype == CIMDataType.STRING ||
							datatype == CIMDataType.DATETIME ||
							datatype == CIMDataType.CHAR16)
			{
				// compared as strings
				int iCompareResult = strLeft.compareTo(strRight);
				// compareTo is case-sensitive and compares char values, so "Zeta" sorts before
				// "alpha".
				if (compValue == NE && iCompareResult != 0 ||		// left <> right
					compValue == EQ && iCompareResult == 0 ||		// left = right
					compValue == LT && iCompareResult < 0 ||			// left < right
					compValue == GT && iCompareResult > 0 ||		// left > right
					compValue == LE && iCompareResult <= 0 ||		// left <= right
					compValue == GE && iCompareResult >= 0) {		// left >= right
					return true;
				} else {
					return false;
				}
			} else if (datatype == CIMDataType.BOOLEAN) 
			{
				// boolean: IS / IS NOT TRUE, FALSE, UNKNOWN
				if (compValue == IS && strLeft.equalsIgnoreCase("TRUE") && strRight.equalsIgnoreCase("TRUE") ||
					compValue == NOT && !strLeft.equalsIgnoreCase("TRUE") && strRight.equalsIgnoreCase("TRUE") ||
					compValue == IS && strLeft.equalsIgnoreCase("FALSE") && strRight.equalsIgnoreCase("FALSE") ||
					compValue == NOT && !strLeft.equalsIgnoreCase("FALSE") && strRight.equalsIgnoreCase("FALSE") ||
					compValue == IS && strLeft.equalsIgnoreCase("UNKNOWN") && strRight.equalsIgnoreCase("UNKNOWN") ||
					compValue == NOT && !strLeft.equalsIgnoreCase("UNKNOWN") && strRight.equalsIgnoreCase("UNKNOWN")) {
					
					// Only TRUE, FALSE and UNKNOWN on the right can match. Any other right value
					// gives false.
					return true;
				} else {
					return false;
				}
			} else if (datatype == CIMDataType.REAL32 || datatype == CIMDataType.REAL64)
			{
				// real types
				Double dLeft = null; Double dRight = null;
				try {				 
					// "5" and "5.0" compare as equal once parsed as doubles.
					dLeft = new Double(strLeft);
					dRight = new Double(strRight);	
				} catch (NumberFormatException nfe) {
					throw new org.ralraria.wbemcmd.query.ParseException("an real property can only be compared with a real value: " 
						+ strRight + "\n" + nfe);
				}
				if (compValue == NE && dLeft.doubleValue() != dRight.doubleValue() ||	// left <> right
					compValue == EQ && dLeft.doubleValue() == dRight.doubleValue() ||	// left = right
					compValue == LT && dLeft.doubleValue() < dRight.doubleValue() ||			// left < right
					compValue == GT && dLeft.doubleValue() > dRight.doubleValue() ||		// left > right
					compValue == LE && dLeft.doubleValue() <= dRight.doubleValue() ||		// left <= right
					compValue == GE && dLeft.doubleValue() >= dRight.doubleValue()) {		// left >= right
					return true;
				} else {
					return false;
				}
				
			} else
			{
				throw new org.ralraria.wbemcmd.query.ParseException("invalid datatype by: " + strRight);
			}
		} else
		{
			return false;
		}
	}

	public BTreeNode getRootNode()
	{
		return btnRoot;
	}

}
