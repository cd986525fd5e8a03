package org.ralraria.wbemcmd.query;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Splits a query string at its keywords and hands each part to its own expression class.
 * Everything happens in the constructor.
 */
public class Query implements WQLParserConstants{

	// the querytype represented by an wqlparserconstant
	private int					iQueryType = INVALID;
    private SelectExp 			selectExp = null;
    private FromExp 			fromExp = null;
    private BinaryRelQueryExp 	binaryRelQueryExp = null;
    private InsertExp			insertExp = null;
    private ValuesExp 			valuesExp = null;
    private SetExp 				setExp = null;
    private WQLParser			parser = null;

	/**
	 * The query is split on whitespace. The first word must check as SELECT, INSERT, UPDATE or DELETE, or
	 * ParseException is thrown, so the initial INVALID never survives a successful construction.
	 */
	public Query(String strQuery, WQLParserTokenManager mgr, WQLParser parser)	throws ParseException{
        System.err.println("Query("+strQuery+") reached...");

        this.parser = parser;
		StringTokenizer st = new StringTokenizer(strQuery);
		StringBuffer sbToken = new StringBuffer("");
		StringBuffer sbNext = new StringBuffer("");
        Token token = null;

		try{
			sbToken = new StringBuffer(st.nextToken());
		}catch (NoSuchElementException nsee){
			throw new ParseException("the query is empty");
		}

		//get the keyword at the start of the query and verify it
		token = mgr.checkExp(sbToken.toString());
		if ((token.getTokenType() == SELECT) ||
			(token.getTokenType() == INSERT) ||
			(token.getTokenType() == UPDATE) ||
		    (token.getTokenType() == DELETE))
		    iQueryType = token.getTokenType();
		else
			throw new ParseException("the query starts with an unsupported keyword: "+token.getTokenValue());

        // Example: "SELECT Name FROM CIM_X" gives select list "Name" and class "CIM_X", with no
        // condition.
        if (iQueryType == SELECT){
			System.err.println("select detect");
			// delete with start 0 and the full length always returns a new empty buffer and leaves
			// the argument unchanged. Example: for "SELECT", length 6, the result is "".
			StringBuffer sbSelectList = delete(sbToken, 0, sbToken.length());
			StringBuffer sbFrom = null;

			//cut out the SELECT's SelectList
			while (token.getTokenType() != FROM){
				// sbNext is still empty on the first pass, so the leading keyword is never added.
				// The word that ends the loop, FROM, is not added either.
				sbSelectList.append(sbNext).append(" ");

				try{
					sbNext = new StringBuffer(st.nextToken().trim());
				}catch (NoSuchElementException nsee){
					throw new ParseException("the query is incomplete: "+strQuery);
				}
				token = mgr.checkExp(sbNext.toString());
			}//while
			selectExp = new SelectExp(sbSelectList.toString().trim(), mgr);

            //delete SelectList from the buffers
			sbSelectList = delete(sbSelectList, 0, sbSelectList.length());
			// This drops the FROM word, so the FROM loop starts from an empty token.
			sbToken = delete(sbNext, 0, sbNext.length());

	        //make the rest of the query to the next buffer
	        sbFrom = sbSelectList;

	        // With no WHERE word, nextToken runs out and lands in the catch below. That is how a
	        // query without a condition is handled.
	        try{
		        //cut out the FROM statement
		        while (token.getTokenType() != WHERE){
		        	// Words of the class part are joined without spaces.
		        	sbFrom.append(sbToken);
		            sbToken = new StringBuffer(st.nextToken().trim());
		            token = mgr.checkExp(sbToken.toString());
		        }//while
		        fromExp = new FromExp(sbFrom.toString());

		        //delete the FROM exp from the buffers
		        sbFrom = delete(sbFrom, 0, sbFrom.length());
		        // The WHERE word itself is dropped. The words after it are joined with single
		        // spaces and form the condition.
		        sbToken = delete(sbToken, 0, sbToken.length());
		        //finally collect the rest of the query
		        while (st.hasMoreElements()){
		        	sbToken = new StringBuffer(st.nextToken());
		        	token = mgr.checkExp(sbToken.toString());
		        	sbFrom.append(sbToken).append(" ");
		        }
				binaryRelQueryExp = new BinaryRelQueryExp(sbFrom.toString().trim(), mgr, this.parser);
	        }catch (NoSuchElementException nsee){
	        	//the query has no WHERE clause
	        	fromExp = new FromExp(sbFrom.toString());
	        }

        }else if (iQueryType == INSERT){
        	System.err.println("insert detect");
        	StringBuffer sbInto = null;

        	// INSERT must be followed by a word of type INTO.
        	try{
        		sbInto = new StringBuffer(st.nextToken());
        	}catch (NoSuchElementException nse){
				throw new ParseException("the query is incomplete: "+strQuery);
        	}

        	token = mgr.checkExp(sbInto.toString());
        	if (token.getTokenType() != INTO)
				throw new ParseException("after INSERT must follow INTO: "+token.getTokenValue());

        	StringBuffer sbInsertExp = delete(sbInto, 0, sbInto.length());
	        StringBuffer sbValues = null;

			// sbNext is never filled outside the SELECT branch, so this gives an empty token. The
			// first pass then adds only a space, which trim removes.
			sbToken = delete(sbNext, 0, sbNext.length());

			//cut out the INSERT INTO classname (propertylist) exp
	        while (token.getTokenType() != VALUES){
	        	// Collects words up to the VALUES word, which is not included.
	        	sbInsertExp.append(sbToken).append(" ");
	            try{
	                sbToken = new StringBuffer(st.nextToken());
	            }catch (NoSuchElementException nsee){
					throw new ParseException("the query is incomplete: "+strQuery);
	            }//catch
	            token = mgr.checkExp(sbToken.toString());
	        }//while
            // fromExp is built only after InsertExp has parsed, so it holds the class name found
            // by that parser.
            insertExp = new InsertExp(sbInsertExp.toString().trim(), mgr);
            //save the insertExp's classname in fromExp
            fromExp = new FromExp(insertExp.getClassName());

            //cut out the VALUES exp
            sbValues = delete(sbInsertExp, 0, sbInsertExp.length());

            sbToken = delete(sbToken, 0, sbToken.length());
            //finally collect the rest of the query
            while (st.hasMoreElements()){
            	sbToken = new StringBuffer(st.nextToken());
            	token = mgr.checkExp(sbToken.toString());
            	sbValues.append(sbToken).append(" ");
            }
            // All remaining words, joined with single spaces, form the values part and are not
            // checked here.
            valuesExp = new ValuesExp(sbValues.toString().trim());

        }else if (iQueryType == UPDATE){
        	System.err.println("update detect");
			// The UPDATE word is dropped. The class part runs up to the SET word.
			StringBuffer sbUpdateExp = delete(sbToken, 0, sbToken.length());
			StringBuffer sbSetExp = null;

			sbToken = delete(sbNext, 0, sbNext.length());

			//cut out the UPDATE classname exp
	        while (token.getTokenType() != SET){
	        	sbUpdateExp.append(sbToken).append(" ");

	            try{
	                sbToken = new StringBuffer(st.nextToken());
	            }//try
	            catch (NoSuchElementException nsee){
					throw new ParseException("the Query is incomplete: "+strQuery);
	            }//catch

	            token = mgr.checkExp(sbToken.toString());
	        }//while
	        // The class text is joined with spaces, then trimmed.
	        fromExp = new FromExp(sbUpdateExp.toString().trim());

	        //cut out the SET exp
	        sbSetExp = delete(sbUpdateExp, 0, sbUpdateExp.length());
	        sbToken = delete(sbToken, 0, sbToken.length());

	        // As in SELECT, a missing WHERE word ends in the catch, and the set list is then all
	        // the remaining text.
	        try{
		        while (token.getTokenType() != WHERE){
		        	sbSetExp.append(sbToken).append(" ");
		            sbToken = new StringBuffer(st.nextToken().trim());
		            token = mgr.checkExp(sbToken.toString());
		        }//while
		        setExp = new SetExp(sbSetExp.toString().trim(), mgr);

	            //delete SetExp from the buffer
				sbSetExp = delete(sbSetExp, 0, sbSetExp.length());
				sbToken = delete(sbToken, 0, sbToken.length());

		        //finally collect the rest of the query
		        while (st.hasMoreElements()){
		        	sbToken = new StringBuffer(st.nextToken());
		            token = mgr.checkExp(sbToken.toString());
		        	sbSetExp.append(sbToken).append(" ");
		        }
				// Words after the WHERE word form the condition.
				binaryRelQueryExp = new BinaryRelQueryExp(sbSetExp.toString().trim(), mgr, this.parser);
	        }catch (NoSuchElementException nsee){
	        	//the query has no WHERE clause
	        	setExp = new SetExp(sbSetExp.toString().trim(), mgr);
	        }

        }else if (iQueryType == DELETE){
        	System.err.println("delete detect");
			StringBuffer sbFrom = null;
			try{
				sbFrom = new StringBuffer(st.nextToken());
			}catch (NoSuchElementException nse){
				throw new ParseException("the query is incomplete: "+strQuery);
			}

	        token = mgr.checkExp(sbFrom.toString());
        	// DELETE must be followed by a word of type FROM.
        	if (token.getTokenType() != FROM)
				throw new ParseException("after DELETE must follow FROM: "+token.getTokenValue());

        	StringBuffer sbDeleteExp = delete(sbFrom, 0, sbFrom.length());

			sbToken = delete(sbNext, 0, sbNext.length());

			try{
				//cut out the DELETE classname exp
		        while (token.getTokenType() != WHERE){
		        	// Words of the class part are joined without spaces, as in SELECT.
		        	sbDeleteExp.append(sbToken);
		            sbToken = new StringBuffer(st.nextToken().trim());
		            token = mgr.checkExp(sbToken.toString());
		        }//while
		        fromExp = new FromExp(sbDeleteExp.toString().trim());

	            //delete DeleteExp from the buffer
				sbDeleteExp = delete(sbDeleteExp, 0, sbDeleteExp.length());
				sbToken = delete(sbToken, 0, sbToken.length());

		        //finally collect the rest of the query
		        while (st.hasMoreElements()){
		        	sbToken = new StringBuffer(st.nextToken());
		            token = mgr.checkExp(sbToken.toString());
		        	sbDeleteExp.append(sbToken).append(" ");
		        }
				// Words after the WHERE word form the condition.
				binaryRelQueryExp = new BinaryRelQueryExp(sbDeleteExp.toString().trim(), mgr, this.parser);
			}catch (NoSuchElementException nsee){
				//the query has no WHERE clause
				fromExp = new FromExp(sbDeleteExp.toString().trim());
			}

        }

	}

	public int getQueryType(){
		return iQueryType;
	}

	public String getClassName(){
		// Every successful constructor path sets fromExp, so this does not fail on a constructed
		// Query.
		return fromExp.getExpression();
	}

	public BinaryRelQueryExp getBinaryRelQueryExp(){
		return binaryRelQueryExp;
	}

	public SelectExp getSelectExp(){
        return selectExp;
    }

    public SetExp getSetExp(){
        return setExp;
    }

	public InsertExp getInsertExp(){
	    return insertExp;
    }

    public ValuesExp getValuesExp(){
        return valuesExp;
    }

	/**
	 * Keeps the text before i and the text from index on, but the tail is kept only if index + 1 <
	 * length. Every call here uses 0 and the full length, so it always returns an empty buffer.
	 */
	private StringBuffer delete(StringBuffer stringbuffer, int i, int index){

		String str = stringbuffer.toString();
		int len = str.length();
		StringBuffer sbResult = null;

		if (i > 0)
		    sbResult = new StringBuffer(str.substring(0, i));
		else
		    sbResult = new StringBuffer();

		if (index + 1 < len)
		    sbResult.append(str.substring(index, len));

		return sbResult;
	}
}
