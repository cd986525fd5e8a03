/*
 * Parses the assignment list of an UPDATE statement, the text between SET and WHERE, into a
 * SetList of parallel property and value vectors. Parsing takes two passes. First the text is
 * split on commas and each whole piece is checked through the token manager against the allowed
 * types. Then each accepted piece is split on "=" into lvalue, sign and rvalue. The constructor
 * sets mgr before parsing because both passes depend on it.
 */
package org.ralraria.wbemcmd.query;

import java.util.StringTokenizer;
import java.util.Vector;

public class SetExp extends WQLExp implements WQLParserConstants{

    private SetList 			setList = null;
    private WQLParserTokenManager mgr = null;

    public SetExp(String strExp, WQLParserTokenManager mgr) throws ParseException{
        System.err.println("SetExp("+strExp+") reached...");
        //initialize the member variables
        strExpression = strExp;
        this.mgr = mgr;

        //start creating the SetList
        setList = parseExpression();
    }

    /**
     * strExpression changes before parsing, so a ParseException leaves the new text with the
     * previous set list.
     */
    public void setExpression(String strExp)	throws ParseException{
        strExpression = strExp;
        setList = parseExpression();
    }

    /**
     * check if the whole _SetList_ is correct grammatically
     */
    private SetList parseExpression() throws ParseException{
        //new StringTokenizer to split the expression at the ','
        Vector vExpressions = new Vector();
        StringTokenizer fst = new StringTokenizer(strExpression, ",");
        String strPropertyname = null;
        Token nt = null;
        while (fst.hasMoreElements()){
            strPropertyname = fst.nextToken().trim();

            nt = mgr.checkExp(strPropertyname);
            //<PropertyName>
            if ((nt.getTokenType() == IDENTIFIER) ||
                (nt.getTokenType() == STRING_LITERAL) ||
                (nt.getTokenType() == NUMERIC_LITERAL) ||
                (nt.getTokenType() == EQ) ||
                (nt.getTokenType() == TRUE) ||
                (nt.getTokenType() == FALSE) ||
                (nt.getTokenType() == UNKNOWN) ||
                (nt.getTokenType() == NULL))
                {
                // A STRING_LITERAL piece is stored wrapped in double quotes. For example, x becomes "x".
                if (nt.getTokenType() == STRING_LITERAL)
                    strPropertyname = "\"" + strPropertyname +"\"";
                vExpressions.addElement(strPropertyname.trim());
            }
            else
                throw new ParseException("you must specify a list of properties with theirvalues after the SET keyword: "+nt.getTokenValue());
        }
        Vector vProperties = new Vector();
        Vector vValues = new Vector();
        // Each piece must be exactly lvalue, "=", rvalue. A missing "=" or value is read as ""
        // and throws ParseException.
        for (int i=0; i<vExpressions.size(); i++){
            // The "=" delimiter comes back as a token, so "Caption=5" splits into "Caption", "=",
            // "5" and gives property Caption with value 5.
            StringTokenizer sst = new StringTokenizer((String)vExpressions.elementAt(i), "=", true);
            String strExpression = sst.nextToken().trim();
            //lvalue
            nt = mgr.checkExp(strExpression);
            if (nt.getTokenType() == IDENTIFIER)
                vProperties.addElement(strExpression);
            else
                throw new ParseException("the first must be an identifier: "+strExpression);
            //equals
            strExpression = sst.hasMoreTokens() ? sst.nextToken().trim() : "";
            nt = mgr.checkExp(strExpression);
            if (nt.getTokenType() == EQ)
                ;
            else
                throw new ParseException("there must be an equalsign: "+strExpression);
            //rvalue
            strExpression = sst.hasMoreTokens() ? sst.nextToken().trim() : "";
            nt = mgr.checkExp(strExpression);
            // The rvalue may be a string or numeric literal, TRUE, FALSE or UNKNOWN. NULL passes
            // the first pass but is rejected here.
            if (nt.getTokenType() == STRING_LITERAL ||
                nt.getTokenType() == NUMERIC_LITERAL ||
                nt.getTokenType() == TRUE ||
                nt.getTokenType() == FALSE ||
                nt.getTokenType() == UNKNOWN)
                vValues.addElement(strExpression);
            else
                throw new ParseException("there must be a value: "+strExpression);
            // Extra text after the value fails: "a=1=2" splits into a, =, 1, =, 2, and the
            // leftover "=" throws.
            if (sst.hasMoreElements())
                throw new ParseException("there should not follow any expression: "+sst.nextToken());
        }
        // Both vectors grow together, so index i in each comes from the same piece.
        return new SetList(vProperties, vValues);
    }

    public SetList getSetList(){
        return setList;
    }
}
