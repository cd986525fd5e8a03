/*
 * Parses the class-and-column part of an INSERT statement, the text between INTO and VALUES, into
 * a class name and an InsertList of property names. The constructor stores the token manager
 * before parsing because parseExpression classifies every word through mgr.checkExp. Parsing runs
 * on construction and again on each setExpression call. setClassName is called from inside the
 * parse, so a successful parse replaces both the class name and the list.
 */
package org.ralraria.wbemcmd.query;

import java.util.StringTokenizer;
import java.util.Vector;

public class InsertExp extends WQLExp implements WQLParserConstants{

    private String		strClassName = null;
    private InsertList 	il = null;
    private WQLParserTokenManager mgr = null;

    public InsertExp(String strExp, WQLParserTokenManager mgr) throws ParseException{
        System.err.println("InsertExp("+strExp+") reached...");
        strExpression = strExp;
        this.mgr = mgr;
        il = parseExpression();
    }

    /**
     * strExpression changes before parsing, so a ParseException leaves the new text with the
     * previous list.
     */
    public void setExpression(String strExp)	throws ParseException{
        strExpression = strExp;
        il = parseExpression();
    }

    public void setClassName(String strClassName){
        this.strClassName = strClassName;
    }

    public String getClassName(){
        return this.strClassName;
    }

    public void setInsertList(InsertList il){
        this.il = il;
    }

    public InsertList getInsertList(){
        return this.il;
    }

    private InsertList parseExpression() throws ParseException{

        Vector vProperties = new Vector();
        // Delimiters come back as tokens, so "CIM_Foo (Name, Caption)" yields "CIM_Foo ", "(",
        // "Name", ",", " Caption", ")", and each is trimmed before use.
        StringTokenizer st = new StringTokenizer(strExpression, ",()", true);
        // An empty expression makes nextToken throw NoSuchElementException rather than
        // ParseException, and so does text that ends before ")".
        String strNext = st.nextToken().trim();
        Token nt = null;

        //there must be an identifier next
        nt = mgr.checkExp(strNext);
        // The first token must check as IDENTIFIER. It becomes the class name.
        if (nt.getTokenType() != IDENTIFIER)
            throw new ParseException("after INSERT INTO must follow a classname: "+strNext);

        setClassName(strNext);

        //after the identifier follows a open bracket
        strNext = st.nextToken().trim();
        if (strNext.equals("("))
            strNext = st.nextToken().trim();
        else
            throw new ParseException("after the classname must follow a list of properties introduced by an open bracket: "+strNext);


        // An empty list "()" skips this loop and produces an InsertList with no entries.
        while (!strNext.equals(")")){

            //there must be an identifier next
            nt = mgr.checkExp(strNext);
            if (nt.getTokenType() == IDENTIFIER)
                vProperties.addElement(strNext);
            else
                throw new ParseException("there must be an identifier: "+strNext);

            //after the identifer follows a comma or the end bracket
            strNext = st.nextToken().trim();
            if (!(strNext.equals(",")) && !(strNext.equals(")")))
                throw new ParseException("into the insert list must the propertynames seperated by an comma: "+strNext);

            if (strNext.equals(","))
                strNext = st.nextToken().trim();
        }
        return new InsertList(vProperties);
    }
}
