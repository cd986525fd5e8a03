// Makes class CIM_ManagedElement (key Name) with the instances alpha and beta in name space root
// of the CIM server on port 1302, for the WQL client Start (see the README).
import org.ralraria.wbem.cim.*;
import org.ralraria.wbem.client.CIMClient;
CIMClient cc = new CIMClient(new CIMNameSpace("http://127.0.0.1:1302", "root"), "cimuser", "PASSWORD_PLACEHOLDER", 2);
CIMClass c = new CIMClass();
c.setName("CIM_ManagedElement");
CIMProperty p = new CIMProperty();
p.setName("Name");
p.setType(new CIMDataType(CIMDataType.STRING));
CIMQualifier q = new CIMQualifier("Key");
q.setValue(new CIMValue(Boolean.TRUE));
p.addQualifier(q);
c.addProperty(p);
cc.createClass(new CIMObjectPath("CIM_ManagedElement"), c);
for (String n : new String[] { "alpha", "beta" }) {
	CIMInstance ci = c.newInstance();
	ci.setProperty("Name", new CIMValue(n));
	CIMObjectPath op = new CIMObjectPath("CIM_ManagedElement");
	op.addKey("Name", new CIMValue(n));
	cc.createInstance(op, ci);
}
/exit
