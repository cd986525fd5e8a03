package org.ralraria.wbemcmd.query;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses the list between SELECT and FROM into property names and an alias table.
 */
public class SelectExp extends WQLExp implements WQLParserConstants{

    private SelectList 			selectList = null;
    private WQLParserTokenManager mgr = null;

    /**
     * Parsing runs in the constructor, so invalid input fails construction.
     */
    public SelectExp(String strExp, WQLParserTokenManager mgr) throws ParseException{
        System.err.println("SelectExp("+strExp+") reached...");
        //initialize the member variables
        strExpression = strExp;
        this.mgr = mgr;

        //start creating the SelectList
        selectList = parseExpression();
    }

    public void setExpression(String strExp)	throws ParseException{
        strExpression = strExp;
        selectList = parseExpression();
    }

    public String getExpression(){
        return strExpression;
    }

    public SelectList getSelectList(){
        return selectList;
    }

    /**
     * check if the whole _SelectList_ is correct grammatically
     */
    private SelectList parseExpression() throws ParseException{
        //initialize local variables
        Vector vProperties = new Vector();
        Hashtable htAliases = new Hashtable();
        Token nt = null;
        //if <ALL> found skip the rest and return this
        if (mgr.checkExp(strExpression).getTokenType() == ALL){
            vProperties.addElement(strExpression);
            return new SelectList(vProperties, null);
        }
        //new StringTokenizer to split the expression at the ','
        StringTokenizer fst = new StringTokenizer(strExpression, ",");
        String strPropertyname = null;
        StringTokenizer sst = null;
        // Each comma-separated piece is "name" or "name AS alias". StringTokenizer skips empty
        // pieces, so "a,,b" reads as two names.
        while (fst.hasMoreElements()){
            nt = null;
            strPropertyname = fst.nextToken().trim();
            sst = new StringTokenizer(strPropertyname);
            // The first word must check as IDENTIFIER.
            nt = mgr.checkExp(sst.nextToken());
            //<PropertyName>
            if (nt.getTokenType() == IDENTIFIER)
                vProperties.addElement(nt.getTokenValue());
            else
                throw new ParseException("there cannot be keywords used as names for properties: "+nt.getTokenValue());
            //save the string temporarily
            strPropertyname = nt.getTokenValue();
            if (sst.hasMoreElements()){
                try {
                    //<AS>
                    nt = mgr.checkExp(sst.nextToken());
                    // A second word must check as AS, and a third word must then follow it.
                    if (nt.getTokenType() != AS)
                        throw new ParseException("after a property must follow the AS keyword or a new property seperated by a comma: "+nt.getTokenValue());
                    //<ALIAS>
                    nt = mgr.checkExp(sst.nextToken());
                    if (nt.getTokenType() == IDENTIFIER){
                        // Keys are aliases and values are property names, so a repeated alias
                        // keeps only the last property.
                        htAliases.put(nt.getTokenValue(), strPropertyname);
                        System.err.println("alias saved: "+nt.getTokenValue()+" as "+strPropertyname);
                    }
                    else
                        throw new ParseException("after the AS keyword must follow an alias: "+nt.getTokenValue());
                }
                catch (NoSuchElementException nsee){
                    throw new ParseException("after the AS keyword must follow an alias");
                }
            }
        }
        return new SelectList(vProperties, htAliases);
    }
}
