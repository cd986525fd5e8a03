package org.ralraria.wbemcmd.mof;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * MOF compiler: reads a MOF file, and the files it names in #pragma include, and creates
 * through the server the qualifier types, classes and instances it declares, in one name
 * space. Qualifiers must be declared (Qualifier ...) before they are used. Classes and
 * instances the server already holds are replaced. Errors go to the MOFMOFStatus as
 * "file:line: message"; when it stops on errors, mofParse throws the first one.
 */
public class MOFParse
{
    CIMServer server;
    String nameSpace;
    MOFMOFStatus status;
    /**
     * Keys are lower-cased so that qualifier names match without regard to case, and included
     * files get this same table, so a qualifier declared in an included file is usable after the
     * include.
     */
    Hashtable qualifierTypes = new Hashtable();   // lower-case name -> CIMQualifierType
    /**
     * Shared with included files' parsers like qualifierTypes; raw() accepts an alias only once a
     * prior instance declaration has defined it.
     */
    Hashtable aliases = new Hashtable();          // alias -> CIMObjectPath

    // the file being read and its current token
    String dir, fileName, text;
    /**
     * depth rises on each '{' token and falls on each '}', so recovery in parseFile can tell a ';'
     * inside braces from the one ending a declaration; tokenLine is the line fail() reports.
     */
    int pos, line, depth, tokenLine;
    /**
     * A declaration sets this once it has consumed its final token and before it calls the server,
     * so a server error there does not make recovery skip into the next declaration.
     */
    boolean done;     // the declaration being read has been read to its end
    char kind;        // 'i' name, 's' string, 'n' number, 'c' char, '#' directive, 'E' end, else the character
    String token;

    /**
     * The entry point; the name space string it sets here is used for every path that path() and
     * instanceDecl() build.
     */
    public void mofParse(CIMServer server, CIMNameSpace ns, String dir, String file,
                         MOFMOFStatus status) throws CIMException
    {
        this.server = server;
        this.nameSpace = ns.getNameSpace();
        this.status = status;
        parseFile(dir, file);
    }

    void parseFile(String dir, String file) throws CIMException
    {
        this.dir = dir;
        fileName = file;
        line = 1;
        try {
            text = new String(java.nio.file.Files.readAllBytes(new File(dir, file).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            tokenLine = 0;
            fail("cannot read " + new File(dir, file));
        }
        // Primes the first token, since each declaration method expects kind and token to hold its
        // first word.
        next();
        while (kind != 'E') {
            done = false;
            try {
                declaration();
            } catch (CIMException e) {
                if (status.stopOnError)
                    throw e;
                // go on after the end of the faulty declaration
                while (!done && kind != 'E' && (kind != ';' || depth > 0))
                    next();
                // When done is already set, the ending ';' was consumed and the current token
                // begins the next declaration, so nothing more is skipped.
                if (!done && kind == ';')
                    next();
            }
        }
    }

    void fail(String msg) throws CIMException
    {
        // fail() never returns, so its callers go on as if the check passed; declarations reset
        // tokenLine to their first line before calling the server, so server errors point there.
        String error = fileName + ":" + tokenLine + ": " + msg;
        status.addError(error);
        throw new CIMException("CIM_ERR_FAILED", error);
    }

    // ---- lexer

    void next() throws CIMException
    {
        int n = text.length();
        while (pos < n) {
            char c = text.charAt(pos);
            // A newline counts here whether it is plain whitespace or the end of a // comment,
            // because that skip stops on the '\n' without consuming it.
            if (c == '\n')
                line++;
            if (Character.isWhitespace(c))
                pos++;
            else if (text.startsWith("//", pos))
                while (pos < n && text.charAt(pos) != '\n') pos++;
            else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                // An unclosed comment is reported at the line where it starts, and pos is moved to
                // the end first so no later token is read from it.
                tokenLine = line;
                if (end < 0) {
                    pos = n;
                    fail("comment not closed");
                }
                // Newlines inside the comment are counted so later tokens keep the right line.
                for (; pos < end; pos++)
                    if (text.charAt(pos) == '\n') line++;
                pos = end + 2;
            } else
                break;
        }
        tokenLine = line;
        if (pos >= n) {
            kind = 'E';
            token = "end of file";
            return;
        }
        int start = pos;
        char c = text.charAt(pos++);
        if (Character.isLetter(c) || c == '_' || c == '#') {
            while (pos < n && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
                pos++;
            kind = c == '#' ? '#' : 'i';
            token = text.substring(start, pos);
        } else if (Character.isDigit(c) || ((c == '-' || c == '+' || c == '.') && pos < n
                                            && Character.isDigit(text.charAt(pos)))) {
            // A number runs over letters, digits and dots, and over a sign only right after e or
            // E: "-1.5e+3" is one token, while "1-2" stops before the '-'.
            while (pos < n && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                               || "+-".indexOf(text.charAt(pos)) >= 0
                                  && "eE".indexOf(text.charAt(pos - 1)) >= 0))
                pos++;
            kind = 'n';
            token = text.substring(start, pos);
        } else if (c == '"' || c == '\'') {
            StringBuffer sb = new StringBuffer();
            // A string cannot span lines; \b, \t, \n, \f and \r become control characters and any
            // other escaped character is kept as is, so \" gives a quote.
            while (pos < n && text.charAt(pos) != c && text.charAt(pos) != '\n') {
                char d = text.charAt(pos++);
                if (d == '\\' && pos < n) {
                    d = text.charAt(pos++);
                    int i = "btnfr".indexOf(d);
                    if (i >= 0)
                        d = "\b\t\n\f\r".charAt(i);
                }
                sb.append(d);
            }
            if (pos >= n || text.charAt(pos) != c)
                fail("string not closed");
            pos++;
            kind = c == '"' ? 's' : 'c';
            token = sb.toString();
        } else {
            // Any other character is a one-character token whose kind is the character itself, as
            // in expect(';').
            kind = c;
            token = String.valueOf(c);
            if (c == '{')
                depth++;
            if (c == '}')
                depth--;
        }
    }

    boolean is(String word)
    {
        // Only name tokens match, so a quoted "class" is never taken as a keyword.
        return kind == 'i' && token.equalsIgnoreCase(word);
    }

    void expect(char k) throws CIMException
    {
        if (kind != k)
            fail("expected '" + k + "' but found '" + token + "'");
        next();
    }

    String name() throws CIMException
    {
        if (kind != 'i')
            fail("expected a name but found '" + token + "'");
        String s = token;
        next();
        return s;
    }

    // ---- declarations

    void declaration() throws CIMException
    {
        if (kind == '#')
            pragma();
        else if (is("qualifier"))
            qualifierType();
        else {
            // A leading [...] block may precede either a class or an instance, so it is read
            // before the keyword is checked.
            Vector qualifiers = qualifiers();
            if (is("class"))
                classDecl(qualifiers);
            else if (is("instance"))
                instanceDecl(qualifiers);
            else
                fail("expected class, instance, qualifier or #pragma but found '" + token + "'");
        }
    }

    void pragma() throws CIMException
    {
        int at = tokenLine;
        if (!token.equalsIgnoreCase("#pragma"))
            fail("unknown directive " + token);
        next();
        String pragma = name();
        expect('(');
        if (kind != 's')
            fail("expected a string but found '" + token + "'");
        String arg = token;
        next();
        expect(')');
        done = true;
        tokenLine = at;
        // other pragmas (locale, namespace, ...) do not change what is created here
        if (pragma.equalsIgnoreCase("include")) {
            // A fresh parser reads the included file with its own pos, line and depth, sharing the
            // server, name space, status and both tables; the path is resolved against the
            // including file's directory.
            MOFParse included = new MOFParse();
            included.server = server;
            included.nameSpace = nameSpace;
            included.status = status;
            included.qualifierTypes = qualifierTypes;
            included.aliases = aliases;
            File f = new File(new File(dir, fileName).getParentFile(), arg);
            if (!f.isFile())
                fail("cannot read " + f);
            included.parseFile(f.getParent(), f.getName());
        }
    }

    /**
     * Reads "Qualifier Name : type[array] = default, Scope(...), Flavor(...);", where the default
     * and the scope and flavor lists are optional.
     */
    void qualifierType() throws CIMException
    {
        int at = tokenLine;
        next();
        String name = name();
        expect(':');
        String typeName = name();
        CIMDataType type = dataType(typeName, null, arraySuffix());
        CIMQualifierType qt = new CIMQualifierType(name);
        qt.setType(type);
        if (kind == '=') {
            next();
            qt.setDefaultValue(value(raw(), type));
        }
        while (kind == ',') {
            next();
            boolean scope = is("scope");
            if (!scope && !is("flavor"))
                fail("expected Scope or Flavor but found '" + token + "'");
            next();
            expect('(');
            while (kind != ')') {
                if (scope)
                    qt.addScope(name());
                else
                    qt.addFlavor(name());
                if (kind == ',')
                    next();
            }
            next();
        }
        expect(';');
        done = true;
        tokenLine = at;
        // The type is recorded locally before the server call, so later declarations can use it
        // even when the server rejects it.
        qualifierTypes.put(name.toLowerCase(), qt);
        try {
            server.setQualifierType(path(name), qt);
        } catch (Exception e) {
            fail("qualifier " + name + ": " + e.getMessage());
        }
    }

    /** [Name, Name(value), Name{values}, ...]; a boolean one without value is true,
        another one gets the default of its declaration. */
    Vector qualifiers() throws CIMException
    {
        Vector v = new Vector();
        if (kind != '[')
            return v;
        do {
            next();
            String name = name();
            CIMQualifierType qt = (CIMQualifierType) qualifierTypes.get(name.toLowerCase());
            if (qt == null)
                fail("qualifier " + name + " is not declared");
            CIMQualifier q = new CIMQualifier(qt.getName());
            // Name(value) takes one value; Name{a,b} is an array without parentheses. A boolean
            // with no value is true, as in [Key]; any other type gets its declared default.
            if (kind == '(') {
                next();
                q.setValue(value(raw(), qt.getType()));
                expect(')');
            } else if (kind == '{')
                q.setValue(value(raw(), qt.getType()));
            else if (qt.getType().getType() == CIMDataType.BOOLEAN)
                q.setValue(new CIMValue(Boolean.TRUE, qt.getType()));
            else
                q.setValue(qt.getDefaultValue());
            v.addElement(q);
        } while (kind == ',');
        expect(']');
        return v;
    }

    void classDecl(Vector qualifiers) throws CIMException
    {
        int at = tokenLine;
        next();
        String name = name();
        CIMClass cc = new CIMClass();
        cc.setName(name);
        // The superclass after ':' is optional; features are read until the closing brace, which
        // next() then consumes.
        if (kind == ':') {
            next();
            cc.setSuperClass(name());
        }
        for (int i = 0; i < qualifiers.size(); i++)
            cc.addQualifier((CIMQualifier) qualifiers.elementAt(i));
        expect('{');
        while (kind != '}')
            feature(cc);
        next();
        expect(';');
        done = true;
        tokenLine = at;
        store(path(name), cc);
    }

    /** A property, reference or method of a class. */
    void feature(CIMClass cc) throws CIMException
    {
        Vector qualifiers = qualifiers();
        String typeName = name();
        String refClass = null;
        // In "Class ref name", the first name is the referenced class, and dataType() then yields
        // a reference type instead of looking it up as a type name.
        if (is("ref")) {
            next();
            refClass = typeName;
        }
        String name = name();
        // A '(' after the name makes it a method with comma-separated parameters; a method's
        // return type never takes an array suffix.
        if (kind == '(') {
            CIMMethod cm = new CIMMethod(name);
            cm.setType(dataType(typeName, refClass, false));
            cm.setQualifiers(qualifiers);
            next();
            while (kind != ')') {
                Vector pq = qualifiers();
                String pt = name();
                String pref = null;
                if (is("ref")) {
                    next();
                    pref = pt;
                }
                CIMParameter cp = new CIMParameter(name());
                cp.setType(dataType(pt, pref, arraySuffix()));
                cp.setQualifiers(pq);
                cm.addParameter(cp);
                if (kind == ',')
                    next();
                else if (kind != ')')
                    fail("expected ',' or ')' but found '" + token + "'");
            }
            next();
            cc.addMethod(cm);
        } else {
            CIMProperty cp = new CIMProperty();
            cp.setName(name);
            cp.setType(dataType(typeName, refClass, arraySuffix()));
            if (kind == '=') {
                next();
                cp.setValue(value(raw(), cp.getType()));
            }
            for (int i = 0; i < qualifiers.size(); i++)
                cp.addQualifier((CIMQualifier) qualifiers.elementAt(i));
            cc.addProperty(cp);
        }
        expect(';');
    }

    /** instance of Class [as $Alias] { Property = value; ... }; */
    void instanceDecl(Vector qualifiers) throws CIMException
    {
        int at = tokenLine;
        next();
        if (!is("of"))
            fail("expected 'of' but found '" + token + "'");
        next();
        String className = name();
        String alias = null;
        if (is("as")) {
            next();
            expect('$');
            alias = name();
        }
        CIMClass cc = null;
        try {
            // The class is fetched from the server to learn property types and keys, so it must
            // exist there already, for example from an earlier declaration in the same file.
            cc = server.getClass(path(className), false);
        } catch (Exception e) {
            fail("class " + className + ": " + e.getMessage());
        }
        CIMInstance ci = cc.newInstance();
        if (qualifiers.size() > 0)
            ci.setQualifiers(qualifiers);
        expect('{');
        while (kind != '}') {
            // Qualifiers on instance properties are read and dropped.
            qualifiers();
            String name = name();
            CIMProperty cp = cc.getProperty(name);
            if (cp == null)
                fail("class " + className + " has no property " + name);
            expect('=');
            // The property is set under the class's spelling of its name, since getProperty found
            // it from the name as written.
            ci.setProperty(cp.getName(), value(raw(), cp.getType()));
            expect(';');
        }
        next();
        expect(';');
        done = true;
        tokenLine = at;
        // The path is built only after all properties are set, because it takes the instance's key
        // values.
        CIMObjectPath cop = new CIMObjectPath(className, ci.getKeyValuePairs());
        cop.setNameSpace(nameSpace);
        store(cop, ci);
        if (alias != null)
            aliases.put(alias, cop);
    }

    /** Creates the class or instance; one the server holds already is replaced. */
    void store(CIMObjectPath cop, Object o) throws CIMException
    {
        // Creation is tried first; on ALREADY_EXISTS or KEYS_NOT_UNIQUE the object is set instead,
        // and any other error, including one from the set, is caught by the outer handler and
        // reported through fail() with the object's name.
        try {
            try {
                if (o instanceof CIMClass)
                    server.createClass(cop, (CIMClass) o);
                else
                    server.createInstance(cop, (CIMInstance) o);
            } catch (CIMException e) {
                if (!"CIM_ERR_ALREADY_EXISTS".equals(e.getID())
                    && !"CIM_ERR_KEYS_NOT_UNIQUE".equals(e.getID()))
                    throw e;
                if (o instanceof CIMClass)
                    server.setClass(cop, (CIMClass) o);
                else
                    server.setInstance(cop, (CIMInstance) o);
            }
        } catch (Exception e) {
            fail(cop.getObjectName() + ": " + e.getMessage());
        }
    }

    // ---- types and values

    CIMObjectPath path(String name)
    {
        return new CIMObjectPath(name, nameSpace);
    }

    /**
     * Accepts "[]" or "[n]"; any size given is skipped and only arrayness is kept.
     */
    boolean arraySuffix() throws CIMException
    {
        if (kind != '[')
            return false;
        next();
        if (kind == 'n')
            next();
        expect(']');
        return true;
    }

    CIMDataType dataType(String typeName, String refClass, boolean array) throws CIMException
    {
        // Type names from UINT8 to CHAR16 are matched without regard to case; for a reference the
        // code stays REFERENCE unless the class name equals a type name, and 0 marks that nothing
        // matched.
        int code = refClass != null ? CIMDataType.REFERENCE : 0;
        for (int i = CIMDataType.UINT8; i <= CIMDataType.CHAR16; i++)
            if (new CIMDataType(i).toString().equalsIgnoreCase(typeName))
                code = i;
        if (code == 0)
            fail("unknown type " + typeName);
        // An array type is the element code plus ARRAY_OFFSET.
        return new CIMDataType(array ? code + CIMDataType.ARRAY_OFFSET : code);
    }

    /** A value as written: a String (null for null), an alias's CIMObjectPath, or a Vector of them. */
    Object raw() throws CIMException
    {
        if (kind == '{') {
            Vector v = new Vector();
            next();
            while (kind != '}') {
                v.addElement(raw());
                if (kind == ',')
                    next();
                else if (kind != '}')
                    fail("expected ',' or '}' but found '" + token + "'");
            }
            next();
            return v;
        }
        if (kind == '$') {
            next();
            String alias = name();
            if (aliases.get(alias) == null)
                fail("alias $" + alias + " is not defined");
            return aliases.get(alias);
        }
        // Adjacent strings are joined, so "ab" "cd" gives "abcd".
        if (kind == 's') {
            String s = "";
            for (; kind == 's'; next())
                s += token;
            return s;
        }
        if (kind != 'n' && kind != 'c' && kind != 'i')
            fail("expected a value but found '" + token + "'");
        String s = token;
        next();
        // The bare word null gives a null raw value, which value() turns into a null CIMValue.
        return s.equalsIgnoreCase("null") ? null : s;
    }

    /** The value as written, of the declared type. */
    CIMValue value(Object raw, CIMDataType type) throws CIMException
    {
        if (raw == null)
            return null;
        // The written shape must match the declared type: braces for an array type and a single
        // value otherwise.
        if (type.isArrayType() != raw instanceof Vector)
            fail(type.isArrayType() ? "expected an array value" : "expected a single value");
        if (!type.isArrayType())
            return new CIMValue(scalar(raw, type.getType()), type);
        Vector v = new Vector();
        for (int i = 0; i < ((Vector) raw).size(); i++)
            v.addElement(scalar(((Vector) raw).elementAt(i), type.getElementType()));
        return new CIMValue(v, type);
    }

    Object scalar(Object raw, int code) throws CIMException
    {
        try {
            // Non-reference values are parsed from their text by type code; a reference is either
            // an alias's path, returned as is, or a string parsed as an object path.
            if (code != CIMDataType.REFERENCE)
                return CIMValue.parse((String) raw, code);
            if (raw instanceof CIMObjectPath)
                return raw;
            CIMObjectPath cop = new CIMObjectPath();
            cop.parse((String) raw);
            return cop;
        } catch (Exception e) {
            fail("bad value " + raw + " for " + new CIMDataType(code));
        }
        return null;
    }
}
