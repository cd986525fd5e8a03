/*
 * Serves one CIM name space to the CIMOM. Classes, instances and qualifier types live in a class
 * store, an instance store and a qualifier store, which the constructor picks as disk or memory
 * stores from GlobalConfig.usePersistence. Instance, property, method and association requests go
 * either to those stores or to a provider named by a "provider" qualifier on a class, method,
 * property or instance; pmap loads that provider and hands it the shared cimomHdl. Before a class
 * is stored, its members get origin classes, a key flag and inherited members, and optionally
 * shared copies of strings and data types from two interning tables. Association queries walk the
 * class tree from each root class or from the named association class, and a per-query namesSeen
 * list makes each static association instance count once.
 */
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMElement;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMInstanceException;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.CIMProvider;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider.MethodProvider;
import org.ralraria.wbem.provider.PropertyProvider;
import org.ralraria.wbem.provider20.AssociatorProvider;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/** 
* This class implements the CIMNameSpace code using the local versions
* of the persistent storage areas. The CIMOM calls this code.
*/

class ServerNameSpace extends UtilNormalize {
 	
	/**
	 * Name of the qualifier looked up on classes, methods, properties and instances; the qualifier
	 * found is what pmap turns into a provider object.
	 */
	private static String PROVIDER_NAME = "provider";
	/**
	 * Initial capacity of the string interning table only; the Hashtable grows past it.
	 */
	private static int STRING_TABLE = 4*1024;
	private static int DATATYPE_TABLE = 256;
	private CIMNameSpace cimNameSpace = null;
	/**
	 * Turns a provider qualifier into a loaded provider, gives that provider's name for error
	 * text, and cleans up every provider it has loaded.
	 */
	private ProviderMapper pmap = new ProviderMapper();
	/**
	 * Maps each string to the first equal instance seen, so equal names share one object; each
	 * read and write locks the table itself.
	 */
	private Hashtable stringStore = new Hashtable(STRING_TABLE);
	/**
	 * Same interning scheme as stringStore, keyed by CIMDataType equality.
	 */
	private Hashtable dataTypeStore = new Hashtable(DATATYPE_TABLE);
	/**
	 * The three stores are assigned once, in the constructor, and every request below reaches
	 * persistent data only through them.
	 */
	private CIMOMClassStore classStore;
	private CIMOMInstanceStore instanceStore;
	private CIMOMQualifierStore qualifierStore;
	/**
	 * Passed to every provider pmap loads; stays null if building CIMOMHandleLocal throws.
	 */
	private CIMOMHandle cimomHdl = null;

	/**
	 * Returns the stored string equal to _s, storing _s first if there is none; two separate
	 * "Name" strings come back as one object. A null passes through without touching the table,
	 * since a Hashtable rejects null keys.
	 */
	private String addString(String _s)
	{
		if ( _s == null )
			return _s;
		synchronized (stringStore)
		{
			String s = (String) stringStore.get(_s);
			if ( s == null )
			{
				stringStore.put(_s, _s);
				return _s;
			}
			return s;
		}
	}

	/**
	 * On the first sight of a name the element keeps its own string and that string becomes the
	 * shared copy; later elements with an equal name are switched to it.
	 */
	private void compressCIMElement(CIMElement e)
	{
		String name = e.getName();
		synchronized (stringStore)
		{
			String s = (String) stringStore.get(name);
			if ( s == null )
			{
				stringStore.put(name, name);
				return;
			}
			e.setName(s);
		}
	}

	/**
	 * Returns the first equal data type ever stored, so equal types across all classes end up as
	 * one object.
	 */
	private CIMDataType compressCIMDataType(CIMDataType ct)
	{
		synchronized (dataTypeStore)
		{
			CIMDataType dt = (CIMDataType) dataTypeStore.get(ct);
			if ( dt == null )
			{
				dataTypeStore.put(ct, ct);
				return ct;
			}
			return dt;
		}
	}
	
	/**
	 * Builds a new CIMValue whenever the type is non-null or the content is a String, so the
	 * result can be a different object from v; callers must store it back, as the property and
	 * qualifier compressors do. Content that is not a String is kept as it is.
	 */
	private CIMValue compressCIMValue(CIMValue v)
	{
		if ( v == null )
			return null;

		// Set once any part was replaced, which means the value has to be rebuilt from r and type.
		boolean bNew = false;

		CIMDataType type = v.getType();
		if ( type != null )
		{
			type = compressCIMDataType(type);
			bNew = true;
		}

		// Only a String payload is interned; numbers, arrays and paths are left alone.
		Object r = v.getValue();
		if ( r instanceof String )
		{
			String s = (String) r;
			synchronized (stringStore)
			{
				String rs = (String) stringStore.get(s);
				if ( rs == null )
				{
					stringStore.put(s, s);
					rs = s;
				}
				bNew = true;
				r = rs;
			}
		}
		if ( bNew )
			return new CIMValue(r, type);
		return v;
	}

	/**
	 * Changes the property in place: name, value, origin class, overriding property and each of
	 * its qualifiers get their shared copies.
	 */
	private void compressCIMProperty(CIMProperty cp)
	{
		compressCIMElement(cp);
		cp.setValue(compressCIMValue(cp.getValue()));
		String s = cp.getOriginClass();
		if ( s != null )
			cp.setOriginClass(addString(s));
		s = cp.getOverridingProperty();
		if ( s != null )
			cp.setOverridingProperty(addString(s));
		Vector qualifiers = cp.getQualifiers();
		if ( qualifiers == null )
			return;
		int length = qualifiers.size();
		for (int i = 0; i < length; i++)
			compressCIMQualifier((CIMQualifier)qualifiers.elementAt(i));
	}

	/**
	 * Only the method name and its qualifiers are interned.
	 */
	private void compressCIMMethod(CIMMethod cm)
	{
		compressCIMElement(cm);
		Vector qualifiers = cm.getQualifiers();
		if ( qualifiers == null )
			return;
		int length = qualifiers.size();
		for (int i = 0; i < length; i++)
			compressCIMQualifier((CIMQualifier)qualifiers.elementAt(i));
	}

	/**
	 * The value is written back because compressCIMValue may return a new object.
	 */
	private void compressCIMQualifier(CIMQualifier cq)
	{
		compressCIMElement(cq);
		cq.setValue(compressCIMValue(cq.getValue()));
	}

/**
 * Compresses the elements in a CIMClass
 */

	private void compressCIMClass(CIMClass cc)
	{
		// Runs from addCIMClass and setCIMClass after inherited members were merged, so every
		// property and method the stored class will hold, inherited or not, is interned.
		compressCIMElement(cc);
		String s = cc.getSuperClass();
		if ( s != null )
			cc.setSuperClass(addString(s));

		Vector properties = cc.getAllProperties();
		if ( properties != null )
		{
			int length = properties.size();
			for (int i = 0; i < length; i++)
				compressCIMProperty((CIMProperty)properties.elementAt(i));
		}

		Vector methods = cc.getAllMethods();
		if ( methods != null )
		{
			int length = methods.size();
			for (int i = 0; i < length; i++)
				compressCIMMethod((CIMMethod)methods.elementAt(i));
		}

		Vector qualifiers = cc.getQualifiers();
		if ( qualifiers == null )
			return;
		int length = qualifiers.size();
		for (int i = 0; i < length; i++)
			compressCIMQualifier((CIMQualifier)qualifiers.elementAt(i));
	}

	/**
	 * Linear scan of the instance's own qualifiers, ignoring case; the first match wins and null
	 * means none.
	 */
	private CIMQualifier getQualifier(
		CIMInstance cimInstance,
		String qualifierName)
	{
		Vector qualifiers = cimInstance.getQualifiers();
		int length = qualifiers.size();
		for (int i = 0; i < length; i++)
		{
			CIMQualifier qualifier = 
				(CIMQualifier) qualifiers.elementAt(i);
			if ( qualifier.getName().equalsIgnoreCase(qualifierName) )
				return qualifier;
		}
		return null;
	}

/**
 * Find the instance provider of a class, walking up the
 * superclass chain until one is found
 */

	private InstanceProvider getInstanceProvider(CIMObjectPath cop)
	{
		// The path's object name is taken as the class name.
		return getInstanceProvider(cop.getObjectName());
	}

	/**
	 * Walks from className up the superclass chain. At each class that has a provider qualifier it
	 * tries to load an InstanceProvider; a load or cast failure is only traced, and the walk moves
	 * on to the superclass. Example: B extends A, B has no qualifier and A has one, so A's
	 * provider serves paths of class B. It returns null at the top of the chain or as soon as any
	 * class lookup throws a CIMException.
	 */
	private InstanceProvider getInstanceProvider(String className)
	{
		while ( className != null )
		{
			try {
				CIMClass cimClass = classStore.getCIMClass(className);
				CIMQualifier cq = cimClass.getQualifier(PROVIDER_NAME);
				if ( cq != null )
				{
					try {
						return (InstanceProvider) pmap.getProvider(
							cimomHdl, cq);
					} catch ( Exception e ) {
						if ( GlobalConfig.traceLevel(12) > 7 )
							e.printStackTrace();
					}
				}
				className = cimClass.getSuperClass();
			} catch ( CIMException ce ) {
				return null;
			}
		}
		return null;
	}

/**
 * Determine if this CIM instance id is valid
 */
 
	private boolean instancePathExists(CIMObjectPath cop)
		throws CIMException
	{
		// With a provider, the path exists when the provider returns a non-null instance for it;
		// otherwise the instance store decides.
		InstanceProvider ip = getInstanceProvider(cop);
		String className = cop.getObjectName();

		if ( ip != null )
		{
			CIMInstance ci = ip.getInstance
			(
				cop,
				classStore.getCIMClass(className),
				false
			);
			return ci != null;
		}
		return instanceStore.instanceExists(cop);
	}

/**
 * Add this instance to the instance store
 */

	synchronized CIMObjectPath addCIMInstance(
		CIMObjectPath path,
		CIMInstance instance)
		throws CIMException
	{
		// A path without key values cannot name an instance, so creation is refused before any
		// store or provider is touched.
		Vector keys = path.getKeys();
		if ( (keys == null) || (keys.size() == 0) )
			throw new CIMInstanceException("CIM_ERR_NO_KEYS");
		// The duplicate test goes through instancePathExists, so for provider-backed classes the
		// provider answers it.
		if ( instancePathExists(path) )
			throw new CIMInstanceException
				("CIM_ERR_KEYS_NOT_UNIQUE");
		// Here the provider is chosen from a qualifier on the instance itself; without one, the
		// instance goes to the instance store.
		CIMQualifier cq = getQualifier(instance, PROVIDER_NAME);
		if ( cq != null )
		{
			try {
				InstanceProvider ip = null;
				try {
					// A loaded provider of the wrong kind is reported as CIM_ERR_FAILED together
					// with its provider name.
					ip = (InstanceProvider) pmap.getProvider(cimomHdl, cq);
				} catch ( ClassCastException cce ) {
					throw new CIMException("CIM_ERR_FAILED",
						"Bad method provider:" + pmap.getProviderName(cq));
				}
				if ( ip == null )
					throw new CIMInstanceException
						("CIM_ERR_NOT_FOUND");
				// The provider's own path is returned to the caller, whereas the store branch
				// returns the path it was given.
				return ip.createInstance(path, instance);

			} catch ( CIMException e ) {
				// Logged, then rethrown unchanged to the caller.
				Log.println("Failed to create dynamic instance, exception=" + e);
				throw e;
			}
		}
		instanceStore.createInstance(path, instance);
		return path;
	}

/**
 * Set or replace this value of this instance
 */
 
	synchronized void setInstance(CIMObjectPath path, CIMInstance instance)
		throws CIMException
	{
		normalizePath(path);

		// Without a provider qualifier on the instance, the stored instance must exist and every
		// one of its keys must reappear with an equal non-null value. Stored Name="a" with new
		// Name="b" gives KEY_CANNOT_MODIFY; a missing or null key gives MISSING_KEY. If all keys
		// match, the new instance replaces the stored one.
		CIMQualifier cq = getQualifier(instance, PROVIDER_NAME);
		if ( cq == null )
		{
			CIMInstance currentInstance = instanceStore.getCIMInstance(path);
			if ( currentInstance != null )
			{
				Vector keys = currentInstance.getKeyValuePairs();
				for (int i = 0; i < keys.size(); i++)
				{
					CIMProperty key =
						(CIMProperty) keys.elementAt(i);

					CIMProperty cp =
						instance.getProperty(key.getName());
					if ( cp == null )
						throw new CIMInstanceException
							("CIM_ERR_MISSING_KEY");
					CIMValue value = cp.getValue();
					if ( value == null )
						throw new CIMInstanceException
							("CIM_ERR_MISSING_KEY");

					CIMValue keyValue = key.getValue();
					if ( keyValue == null )
						throw new CIMInstanceException
							("CIM_ERR_MISSING_KEY");

					if ( ! value.equals(keyValue) )
						throw new CIMInstanceException
							("CIM_ERR_KEY_CANNOT_MODIFY");
				}
				instanceStore.setInstance(path, instance);
				return;
			}
			// Reached when the store returns null for the path.
			throw new CIMInstanceException
				("CIM_ERR_NOT_FOUND");
		}

		// With a qualifier on the instance, the provider is found from the path's class chain
		// rather than from that qualifier.
		InstanceProvider ip = getInstanceProvider(path);
		if ( ip == null )
			throw new CIMException
			(
				"CIM_ERR_NOT_FOUND", "instance=" 
				+ path
			);

		ip.setInstance(path, instance);
	}

/**
 * Get this instance from the instance store
 */

	synchronized CIMInstance getInstance(
		CIMObjectPath path,
		boolean localOnly
	)
		throws CIMException
	{
		// In the provider branch a null instance is returned as null, while the store branch
		// throws CIM_ERR_NOT_FOUND; isAResult depends on this difference.
		InstanceProvider ip = getInstanceProvider(path);
		CIMInstance instance;
		CIMClass cimClass;

		if ( ip != null )
		{
			cimClass = classStore.getCIMClass(path.getObjectName());
			instance = ip.getInstance(path, cimClass, false);
			if ( instance != null )
			{
				// Property-level providers fill in their values before any localOnly filtering.
				getDynamicProperties(path, instance);
				// localOnly keeps only the properties whose origin class is the class of the path.
				if ( localOnly )
					return getLocalInstance(cimClass.getName(), instance);
			}
			return instance;
		}
		instance = instanceStore.getCIMInstance(path);
		if ( instance != null )
		{
			getDynamicProperties(path, instance);
			if ( localOnly )
			{
				// Here the class comes from the instance, and a null class lookup turns the whole
				// result into null.
				CIMClass cc = getCIMClass(instance.getClassName());
				if ( cc == null )
					return null;
				return getLocalInstance(cc.getName(), instance);
			}
			return instance;
		}

		throw new CIMException
		(
			"CIM_ERR_NOT_FOUND", 
			"Could not find instance :" 
			+ path.toString()
		);
	}

	/**
	 * Delete this instance from the instance store
	 */
 
	synchronized void deleteInstance(CIMObjectPath path) throws CIMException
	{
		// The provider is chosen along the class chain; no existence check is made here, so the
		// provider or store decides what a missing instance means.
		InstanceProvider ip = getInstanceProvider(path);
		if ( ip != null )
			ip.deleteInstance(path);
		else
			instanceStore.deleteInstance(path);
	}

	
	/**
	 * Builds a new instance with the same class name, alias and qualifiers, keeping the properties
	 * whose origin class equals className, ignoring case. For an instance of B with properties
	 * from A and B, className "B" keeps only B's properties.
	 */
	synchronized CIMInstance getLocalInstance(String className, CIMInstance ci)
	{
		Vector properties = new Vector();
		CIMInstance newInstance = new CIMInstance();
		newInstance.setClassName(ci.getClassName());
		newInstance.setAlias(ci.getAlias());
		newInstance.setQualifiers(ci.getQualifiers());
		Vector v = ci.getProperties();
		for (int i = 0; i < v.size(); i++)
		{
			CIMProperty cp = (CIMProperty) v.elementAt(i);
			if ( cp.getOriginClass().equalsIgnoreCase(className) )
				properties.addElement(cp);
		}
		newInstance.setProperties(properties);
		return newInstance;
	}

	/**
	 * Collects object paths from instance providers for cimClass and, when deep, for each subclass
	 * in turn, so a provider on any class below the start class is reached. Each provider receives
	 * the same cop and deep flag.
	 */
	private synchronized void enumChildInstances(
		CIMObjectPath cop,
		SimpleEnum e,
		CIMClass cimClass,
		boolean deep)
		throws CIMException
	{
		CIMQualifier cq = cimClass.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			try {
				CIMProvider cp = pmap.getProvider(cimomHdl, cq);
				InstanceProvider ip = null;
				try {
					ip = (InstanceProvider) cp;
				} catch ( ClassCastException cce ) {
					throw new CIMException("CIM_ERR_FAILED",
						"Bad provider " + pmap.getProviderName(cq));
				}
				// The three-argument call answers with object paths; a null from it triggers the
				// fallback below.
				Vector v = ip.enumInstances(cop, deep, cimClass);
				if ( v == null )
				{
					// The provider serves only whole instances: each is named by its class
					// and key values, as the static instances are.
					v = ip.enumInstances(cop, deep, cimClass, false);
					if ( v != null )
						for (int i = 0; i < v.size(); i++)
						{
							CIMInstance ci = (CIMInstance) v.elementAt(i);
							v.setElementAt(new CIMObjectPath(ci.getClassName(),
								ci.getKeyValuePairs()), i);
						}
				}
				if ( v != null )
					for (int i = 0; i < v.size(); i++)
					{
						CIMObjectPath path =
							(CIMObjectPath) v.elementAt(i);
						// Every path is given the request's name space, whatever the provider put
						// in it.
						path.setNameSpace(cop.getNameSpace());
						e.addElement(path);
					}
			} catch ( CIMException ce ) {
				// CIMExceptions pass through as they are; any other failure, including one from a
				// provider, is wrapped as CIM_ERR_FAILED with its text.
				throw ce;
			} catch ( Exception ex ) {
				throw new CIMException("CIM_ERR_FAILED",
					"Bad provider:" + ex.toString()				
				);
			}
		}
		// Recursion also visits subclasses that have no provider qualifier, because a deeper
		// subclass may have one.
		if ( deep )
		{
			Vector children = classStore.getClassChildren(
				cimClass.getName());
			int length = children.size();
			for (int i = 0; i < length; i++)
			{
				String childName = (String) children.elementAt(i);
				enumChildInstances(
					cop, e, classStore.getCIMClass(childName), deep);
			}
		}
	}
	
	/**
	 * Turns each stored instance of cimClass, and when deep of each subclass, into a path built
	 * from the visited class name and the instance's key values, in the request's name space.
	 */
	private void enumChildStaticInstances(
		CIMObjectPath cop,
		SimpleEnum e,
		CIMClass cimClass,
		boolean deep)
		throws CIMException
	{
		
		String className = cimClass.getName();
		String nameSpace = cop.getNameSpace();
		CIMInstance ci;
		CIMObjectPath path;
		Enumeration instances;

		instances = instanceStore.getCIMInstances(className);
		while ( instances.hasMoreElements() )
		{
			ci = (CIMInstance) instances.nextElement();
			path = new CIMObjectPath(className, ci.getKeyValuePairs());
			path.setNameSpace(nameSpace);
			e.addElement(path);
		}

		if ( deep )
		{
			Vector children = classStore.getClassChildren(
				cimClass.getName());
			int length = children.size();
			for (int i = 0; i < length; i++)
			{
				String childName = (String) children.elementAt(i);
				enumChildStaticInstances(
					cop, e, classStore.getCIMClass(childName), deep);
			}
		}
	}

/**
 * Enumerate the instances starting at this level
 */
 
	synchronized Enumeration enumInstances(CIMObjectPath cop, boolean deep)
		throws CIMException
	{
		// Provider paths come first and stored paths after them, each part in pre-order over the
		// class tree; nothing is removed when a class contributes to both parts.
		SimpleEnum e = new SimpleEnum();

		CIMClass cimClass = classStore.getCIMClass(cop.getObjectName());
		enumChildInstances(cop, e, cimClass, deep);
		enumChildStaticInstances(cop, e, cimClass, deep);

		return e;
	}


	/**
	 * Same walk as the path-returning variant, but whole instances are added as the providers
	 * return them, with localOnly passed through and the name space left untouched.
	 */
	private void enumChildInstances(
		CIMObjectPath cop,
		SimpleEnum e,
		CIMClass cimClass,
		boolean deep,
		boolean localOnly
	)
		throws CIMException
	{
		CIMQualifier cq = cimClass.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			try {
				CIMProvider cp = pmap.getProvider(cimomHdl, cq);
				InstanceProvider ip = null;
				try {
					ip = (InstanceProvider) cp;
				} catch ( ClassCastException cce ) {
					throw new CIMException("CIM_ERR_FAILED",
						"Bad provider " + pmap.getProviderName(cq));
				}
				Vector v = ip.enumInstances(cop, deep, cimClass, localOnly);
				if ( v != null )
					for (int i = 0; i < v.size(); i++)
						e.addElement((CIMInstance) v.elementAt(i));
			} catch ( CIMException ce ) {
				throw ce;
			} catch ( Exception ex ) {
				throw new CIMException("failed to locate provider 1 ("
						+ ex + ")");
			}
		}

		if ( deep )
		{
			Vector children = classStore.getClassChildren(
				cimClass.getName());
			int length = children.size();
			for (int i = 0; i < length; i++)
			{
				String childName = (String) children.elementAt(i);
				enumChildInstances(
					cop, e, classStore.getCIMClass(childName), deep, localOnly);
			}
		}
	}
	
	/**
	 * Adds the stored instance objects themselves for cimClass and, when deep, for every subclass;
	 * staticReferenceNamesProvider uses this deep form to scan association instances.
	 */
	private void enumChildStaticInstances(
		CIMObjectPath cop,
		SimpleEnum e,
		CIMClass cimClass,
		boolean deep,
		boolean localOnly)
		throws CIMException
	{
		
		String className = cimClass.getName();
		Enumeration instances = instanceStore.getCIMInstances(className);

		while ( instances.hasMoreElements() )
			e.addElement(instances.nextElement());

		if ( deep )
		{
			Vector children = classStore.getClassChildren(
				cimClass.getName());
			int length = children.size();
			for (int i = 0; i < length; i++)
			{
				String childName = (String) children.elementAt(i);
				enumChildStaticInstances(
					cop, e, classStore.getCIMClass(childName), deep, localOnly);
			}
		}
	}

/**
 * Enumerate the instances starting at this level
 */
 
	synchronized Enumeration enumInstances
		(CIMObjectPath cop, boolean deep, boolean localOnly)
		throws CIMException
	{
		// Provider instances come first, stored instances after them, in the same class-tree order
		// as the path variant.
		SimpleEnum e = new SimpleEnum();

		CIMClass cimClass = classStore.getCIMClass(cop.getObjectName());
		enumChildInstances(cop, e, cimClass, deep, localOnly);
		enumChildStaticInstances(cop, e, cimClass, deep, localOnly);

		return e;
	}

/**
 * Invoke the method using this information
 */
 
	public synchronized CIMValue invokeMethod(
		CIMObjectPath cop,
		String methodName,
		Vector inParams,
		Vector outParams)
		throws CIMException 
	{
		// in holds just the CIMValue of each parameter property. That list goes to a method-level
		// provider, while a class-level provider below receives the original inParams Vector of
		// properties.
		Vector in = new Vector();
		CIMValue result = null;
		int length = inParams.size();

		for (int i = 0; i < length; i++)
			in.addElement(((CIMProperty)inParams.elementAt(i)).getValue());

		// A keyed path must name a stored instance unless its class has a provider qualifier; a
		// path with null keys is a class-level call and skips this check.
		if ( cop.getKeys() != null )
		{
			if ( ! instanceStore.instanceExists(cop) )
			{
				CIMClass cimClass = classStore.getCIMClass(
					cop.getObjectName());
				if ( cimClass.getQualifier(PROVIDER_NAME) == null )
					throw new CIMException
					(
						"CIM_ERR_NOT_FOUND", 
						"Instance not found " 
						+ cop.toString()
					);
			}
		}

		// The stored class holds the methods merged from its superclasses, so inherited methods
		// are found here too.
		CIMClass cimClass = classStore.getCIMClass(cop.getObjectName());
		CIMMethod cimMethod = cimClass.getMethod(methodName);
		if ( cimMethod == null )
			throw new CIMException("CIM_ERR_METHOD_NOT_FOUND(" 
				+ methodName + ")"
			);

		// A provider qualifier on the method takes precedence over one on the class.
		CIMQualifier cq = cimMethod.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			try {
				MethodProvider mp = (MethodProvider) 
					pmap.getProvider(cimomHdl, cq);
				result = mp.invokeMethod(cop, methodName, in, outParams);
			} catch ( ClassCastException cce ) {
				throw new CIMException("CIM_ERR_FAILED",
					"Bad provider " + pmap.getProviderName(cq));
			} catch ( CIMException ce ) {
				throw ce;
			} catch ( Exception ex ) {
				throw new CIMException("CIM_ERR_FAILED", ex);
			}
			return result;
		}

		// Class-level fallback. A provider that is not a MethodProvider is only traced here, and
		// the call then ends with "No method provider".
		cq = cimClass.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			try {
				MethodProvider mp = (MethodProvider) pmap.getProvider(cimomHdl, cq);
				return mp.invokeMethod(cop, methodName, inParams, outParams);
			} catch ( ClassCastException cce ) {
				if ( GlobalConfig.traceLevel(12) > 7 )
					cce.printStackTrace();
			} catch ( CIMException ce ) {
				throw ce;
			} catch ( Exception ex ) {
				throw new CIMException("CIM_ERR_FAILED", ex);
			}
		}

		throw new CIMException("CIM_ERR_FAILED", 
							"No method provider");
	}
	
	/**
	 * Changes the given instance: for each property with a provider qualifier, the value is
	 * replaced by what the PropertyProvider returns for the path, origin class and property name.
	 * A CIMException for one property, including the bad-cast case, is only traced, that property
	 * keeps its old value, and the loop goes on.
	 */
	private void getDynamicProperties(
		CIMObjectPath path,
		CIMInstance instance
	)
		throws CIMException
	{
		Vector properties = instance.getProperties();
		for (int i = 0; i < properties.size(); i++)
		{
			CIMProperty property = (CIMProperty) properties.elementAt(i);
			CIMQualifier cq = property.getQualifier(PROVIDER_NAME);
			if ( cq != null )
			try {
				PropertyProvider pp = null;
				try {
					pp = (PropertyProvider) pmap.getProvider(cimomHdl, cq);
				} catch ( ClassCastException cce ) {
					throw new CIMException("CIM_ERR_FAILED",
						"Bad provider " + pmap.getProviderName(cq));
				}
				property.setValue(pp.getPropertyValue(
					path, property.getOriginClass(), property.getName()));
			} catch ( CIMException ce ) {
				if ( GlobalConfig.traceLevel(12) > 7 )
					ce.printStackTrace();
			}
		}
	}
		
	/**
	 * The value comes from a property-level provider when the property names one, otherwise from
	 * the property itself.
	 */
	private CIMValue getProperty(
		CIMObjectPath path,
		CIMProperty current
	)
		throws CIMException
	{
		CIMQualifier cq = current.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			PropertyProvider pp;
			try {
				pp = (PropertyProvider) pmap.getProvider(cimomHdl, cq);
			} catch ( ClassCastException cce ) {
				throw new CIMException("CIM_ERR_FAILED",
					"Bad method provider " + pmap.getProviderName(cq));
			}
			return pp.getPropertyValue(path,
				current.getOriginClass(), current.getName());
		}

		return current.getValue();
	}

/**
 * Get this dynamic class value
 */
 
	public synchronized CIMValue getProperty(
		CIMObjectPath path,
		String propertyName
	)
		throws CIMException
	{
		CIMInstance currentInstance = null;
		CIMProperty current = null;
		CIMClass cimClass = classStore.getCIMClass(path.getObjectName());

		// The choice between provider and store looks only at a qualifier on this class itself,
		// not at one on a superclass.
		CIMQualifier cq = cimClass.getQualifier(PROVIDER_NAME);
		// A null property name is rejected before any instance is fetched.
		if ( propertyName == null )
			throw new CIMException
			(
				"CIM_ERR_NOT_FOUND",
				"Could not find property " + propertyName
			);
		if ( cq != null )
		{
			try {
				currentInstance = getInstanceProvider(path)
					.getInstance(path, cimClass, false);
			} catch ( CIMException cex ) {
				throw cex;
			} catch ( Exception ex ) {
				ex.printStackTrace();
				throw new CIMException("CIM_ERR_FAILED", ex.toString());
			}
			// A provider that has no such instance is reported as an instance error rather than a
			// generic failure.
			if ( currentInstance == null )
				throw new CIMInstanceException("CIM_ERR_NOT_FOUND");
			current = currentInstance.getProperty(propertyName);
			// Found properties still go through getProperty(path, current), so a property-level
			// provider overrides the value held in the instance.
			if ( current != null )
				return getProperty(path, current);
		}
		else
		{
			// A null instance or a missing property falls through to the CIM_ERR_NOT_FOUND thrown
			// at the end.
			currentInstance = instanceStore.getCIMInstance(path);
			if ( currentInstance != null )
			{
				current = currentInstance.getProperty(propertyName);
				if ( current != null )
					return getProperty(path, current);
			}
		}

		throw new CIMException
		(
			"CIM_ERR_NOT_FOUND",
			"Could not find property ("
			+ propertyName + ")"
		);
	}

/**
 * Set this dynamic class value
 */
 
	public synchronized void setProperty
	(
		CIMObjectPath path,
		String propertyName,
		CIMValue newValue
	)
		throws CIMException
	{
		CIMInstance ci = null;
		CIMProperty current = null;
		CIMClass cimClass = classStore.getCIMClass(path.getObjectName());
		
		// The instance store is asked first. Its CIM_ERR_NOT_FOUND only means "not stored" and the
		// request moves on to providers; any other error propagates.
		try {
			ci = instanceStore.getCIMInstance(path);
		} catch ( CIMException cex ) {
			if ( GlobalConfig.traceLevel(3) >= 5 )
				System.out.println(
					"== setProperty() got EXCEPTION: " + cex.getID());
			if ( ! cex.getID().equals("CIM_ERR_NOT_FOUND") )
				throw cex;
			ci = null;
		}
		if ( ci != null )
		{
			current = ci.getProperty(propertyName);
			if ( current == null )
				throw new CIMException("CIM_ERR_NOT_FOUND",
					"Could not find property " + propertyName);
			// A key property may be set only to the value it already has: key Name="a" with
			// newValue "a" passes unchanged, while "b" gives KEY_CANNOT_MODIFY.
			if ( current.getQualifier("KEY") != null )
			{
				CIMValue value = current.getValue();
				if ( value == null )
					throw new CIMInstanceException
						("CIM_ERR_MISSING_KEY");
				if ( ! value.equals(newValue) )
					throw new CIMInstanceException
						("CIM_ERR_KEY_CANNOT_MODIFY");
			}
			else
				current.setValue(newValue);
			// Written back, so that a disk store keeps the change.
			instanceStore.setInstance(path, ci);
			return;
		}
				
		// The instance is not stored, so the property is looked up in the class definition, which
		// also supplies the origin class handed to a property provider.
		current = cimClass.getProperty(propertyName);
		if ( current == null )
			throw new CIMException("CIM_ERR_NOT_FOUND",
			"Could not find the property " + propertyName
			+ " in " + path.getObjectName()
			);

		CIMQualifier cq = current.getQualifier(PROVIDER_NAME);
		if ( cq != null )
		{
			PropertyProvider pp;
			try {
				pp = (PropertyProvider) pmap.getProvider(cimomHdl, cq);
			} catch ( ClassCastException cce ) {
				throw new CIMException("CIM_ERR_FAILED",
					"Bad Provider:" 
						+ pmap.getProviderName(cq));
			}
			pp.setPropertyValue(path,
				current.getOriginClass(), propertyName, newValue);
			return;
		}
		
		// Without a property provider, an instance provider on the class chain must hold the
		// instance.
		InstanceProvider ip = getInstanceProvider(path);
		if ( ip == null )
			throw new CIMException("CIM_ERR_NOT_FOUND",
			"Could not find instance :" 
				+ path.toString()
			);
		ci = ip.getInstance(path, cimClass, false);
		if ( ci == null )
			throw new CIMException("CIM_ERR_NOT_FOUND",
			"Could not find instance :" 
			+ path.toString()
			);
		current = ci.getProperty(propertyName);
		if ( current == null )
			throw new CIMException("CIM_ERR_NOT_FOUND",
			"Could not find property " + propertyName
			);
		// For a provider-backed key property an equal value still ends in CIM_ERR_NOT_FOUND and a
		// different one in KEY_CANNOT_MODIFY, so such keys are never written.
		if ( current.getQualifier("KEY") != null )
		{
			CIMValue value = current.getValue();
			if ( value == null )
				throw new CIMInstanceException("CIM_ERR_MISSING_KEY");
			if ( ! value.equals(newValue) )
				throw new CIMInstanceException("CIM_ERR_KEY_CANNOT_MODIFY");
			throw new CIMException("CIM_ERR_NOT_FOUND",
				"Could not find :" 
				+ path);
		}
		// The provider receives a whole new instance of the class, whose property list is a
		// shallow clone (Vector.clone) of the fetched one, with the single property replaced.
		CIMInstance newInstance = cimClass.newInstance();
		newInstance.setProperties((Vector) ci.getProperties().clone());
		newInstance.setProperty(propertyName, newValue);
		ip.setInstance(path, newInstance);
	}

	/**
	 * Codes for what an association query returns: association paths, association instances,
	 * far-end paths, and far-end instances.
	 */
	private static int PROVIDE_REFERENCE_NAMES = 1;
	private static int PROVIDE_REFERENCES = 2;
	private static int PROVIDE_ASSOCIATION_NAMES = 3;
	private static int PROVIDE_ASSOCIATIONS = 4;

	/**
	 * A reference value without a name space is taken in this name space, the one of the
	 * instance that holds it; the stored value is not changed.
	 */
	private CIMObjectPath inThisNameSpace(CIMObjectPath ref)
	{
		// The copy keeps object name and keys, so a stored reference without a name space can
		// equal a request path that carries one.
		if ( ref.getNameSpace() != null )
			return ref;
		CIMObjectPath path = new CIMObjectPath(ref.getObjectName(), ref.getKeys());
		path.setNameSpace(getNameSpace());
		return path;
	}

	/**
	 * With a role, that property must be a reference whose path, after inThisNameSpace, equals
	 * ref; otherwise the result is null. Without a role, the name of the first reference property
	 * pointing at ref is returned. For Antecedent->X and Dependent->Y with ref Y and role null,
	 * the result is "Dependent".
	 */
	private String findRole(
		String role,
		CIMInstance instance,
		CIMObjectPath ref
	)
	{
		CIMProperty prop;
		CIMValue cimValue;
		Vector properties;

		if ( role != null )
		{
			prop = instance.getProperty(role);
			if ( prop == null )
				return null;
			cimValue = prop.getValue();
			if ( ! prop.getType().isReferenceType() )
				return null;
			if ( cimValue == null )
				return null;
			Object value = cimValue.getValue();
			if ( ! (value instanceof CIMObjectPath) )
				return null;
			if ( ! inThisNameSpace((CIMObjectPath) value).equals(ref) )
				return null;
			return role;
		}
		properties = instance.getProperties();
		int length = properties.size();
		for (int i = 0; i < length; i++)
		{
			prop = (CIMProperty) properties.elementAt(i);
			cimValue = prop.getValue();
			if ( ! prop.getType().isReferenceType() )
				continue;
			if ( cimValue == null )
				continue;
			Object value = cimValue.getValue();
			if ( ! (value instanceof CIMObjectPath) )
				continue;
			if ( ! inThisNameSpace((CIMObjectPath) value).equals(ref) )
				continue;
			return prop.getName();
		}
		return null;
	}

	private boolean isAResult(
		CIMObjectPath instance,
		String resultClass
	)
		throws CIMException
	{
		// With no resultClass the instance is never fetched, so a dangling reference still counts
		// as a result. With one, a provider's instance that is gone (null) is none.
		if ( resultClass != null )
		{
			// getInstance throws rather than returning null for a missing stored instance, so the
			// null case here comes from a provider, and that exception propagates to the caller.
			CIMInstance found = getInstance(instance, false);
			return found != null && isAResult(found, resultClass);
		}
		return true;
	}

	/**
	 * Walks the instance's class chain comparing names without case: for C extends B extends A and
	 * resultClass "a", the third step returns true. Each class is looked up before its name is
	 * compared, so a class missing from the store ends the walk with false.
	 */
	private boolean isAResult(
		CIMInstance instance,
		String resultClass
	)
		throws CIMException
	{
		if ( resultClass != null )
		{
			String superClass = instance.getClassName();
			CIMClass cimClass;

			while ( true )
			{
				cimClass = getCIMClass(superClass);
				if ( cimClass == null )
					return false;
				if ( superClass.equalsIgnoreCase(resultClass) )
					return true;
				superClass = cimClass.getSuperClass();
				if ( superClass == null )
					return false;
			}
		}
		return true;
	}

	/**
	 * Scans the stored instances of the association class and all its subclasses. namesSeen is
	 * shared by the whole query, and referenceNamesProvider recurses into subclasses as well;
	 * without it, each subclass instance would be handled again at every level of that recursion.
	 */
	private synchronized void staticReferenceNamesProvider(
		SimpleEnum resultSet,
		Vector namesSeen,
		CIMObjectPath cop,
		CIMClass cimClass,
		String role,
		String resultRole,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		String[] propertyList,
		int whatToDo,
		String resultClass)
		throws CIMException
	{
		CIMValue cimValue = null;
		CIMObjectPath path;
		String className = cimClass.getName();
		String nameSpace = cop.getNameSpace();
		CIMInstance current;
		CIMObjectPath opath;
		boolean found;
		
		path = new CIMObjectPath(className, nameSpace);
		SimpleEnum se = new SimpleEnum();
		enumChildStaticInstances(cop, se, cimClass, true, true);

		while ( se.hasMoreElements() )
		{
			current = (CIMInstance) se.nextElement();
			opath = new CIMObjectPath(current.getClassName(), 
									current.getKeyValuePairs());
			opath.setNameSpace(nameSpace);
			int length = namesSeen.size();
			found = false;
			for (int j = 0; j < length; j++)
			{
				CIMObjectPath p = (CIMObjectPath)namesSeen.elementAt(j);
				if ( p.equals(opath) )
				{
					found = true;
					break;
				}
			}
			if ( found )
				continue;
			// Marked as seen before the role test, so an instance that fails the test is not
			// checked again at a deeper level.
			namesSeen.addElement(opath);
			// Only association instances that reference cop, through role when one is given,
			// count.
			if ( findRole(role, current, cop) == null )
				continue;
			if ( whatToDo == PROVIDE_REFERENCE_NAMES )
				resultSet.addElement(opath);
			else if ( whatToDo == PROVIDE_REFERENCES )
			{
				// filterProperties runs only when something has to be dropped; with both flags
				// true and no list, the instance is returned as it is.
				if ( (! includeQualifiers) || (! includeClassOrigin)
					|| (propertyList != null) )
						current = current.filterProperties(
							propertyList,
							includeQualifiers,
							includeClassOrigin
						);
				resultSet.addElement(current);
			}
			else
			{
				// Every other reference property of the association is a far end. For
				// Antecedent->cop and Dependent->Y, only Y is considered, because a path equal to
				// cop is skipped.
				Vector properties = current.getProperties();
				int plen = properties.size();
				CIMProperty cp;
				SimpleEnum toAppend = new SimpleEnum();
				for (int k = 0; k < plen; k++)
				{
					cp = (CIMProperty) properties.elementAt(k);
					cimValue = cp.getValue();
					if ( ! cp.getType().isReferenceType() )
						continue;
					if ( cimValue == null )
						continue;
					Object value = cimValue.getValue();
					if ( ! (value instanceof CIMObjectPath) )
						continue;
					path = inThisNameSpace((CIMObjectPath) value);
					if ( path.equals(cop) )
						continue;
					// With resultRole null, findRole finds some reference equal to path, because
					// path came from this same instance; with a resultRole, the far end must sit
					// under that property.
					if ( findRole(resultRole, current, path) == null )
						continue;
					if ( isAResult(path, resultClass) )
					{
						if ( whatToDo == PROVIDE_ASSOCIATION_NAMES )
							resultSet.addElement(path);
						else 
						{
							if ( whatToDo == PROVIDE_ASSOCIATIONS )
							{
								// A provider-backed far end that has vanished is skipped.
								CIMInstance rinstance = getInstance(path, false);
								if ( rinstance == null )
									continue;
								if ( (! includeQualifiers) || (! includeClassOrigin)
									|| (propertyList != null) )
										rinstance = rinstance.filterProperties(
											propertyList,
											includeQualifiers,
											includeClassOrigin
										);
								resultSet.addElement(rinstance);
								
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An association class with a provider qualifier is answered by its AssociatorProvider, given
	 * a path that names the class in the request's name space. An association without one is
	 * answered from stored instances; other classes add nothing themselves. Every child class is
	 * then visited recursively whatever happened above.
	 */
	private synchronized void referenceNamesProvider(
		SimpleEnum resultSet,
		Vector namesSeen,
		CIMObjectPath cop,
		CIMClass cimClass,
		String role,
		String resultRole,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		String[] propertyList,
		int whatToDo,
		String resultClass
		)
		throws CIMException
	{
		Vector v;
		boolean isAssoc;

		// Presence of the "association" qualifier is what marks a class as an association.
		isAssoc = (cimClass.getQualifier("association") != null);
		String className = cimClass.getName();
		CIMQualifier qualifier = cimClass.getQualifier(PROVIDER_NAME);
		if ( qualifier != null && isAssoc )
		{
			try {
				AssociatorProvider ap =
					(AssociatorProvider) pmap.getProvider(cimomHdl, qualifier);
				CIMObjectPath path = new CIMObjectPath(
					className, cop.getNameSpace());
				if ( whatToDo == PROVIDE_REFERENCE_NAMES )
				{
					v = ap.referenceNames(path, cop, role);
				}
				else if ( whatToDo == PROVIDE_REFERENCES )
				{
					v = ap.references
					(
						path, 
						cop, 
						role,
						includeQualifiers,
						includeClassOrigin,
						propertyList
					);
				}
				else if ( whatToDo == PROVIDE_ASSOCIATION_NAMES )
				{
					v = ap.associatorNames(path, cop, role, resultRole);
				}
				else if ( whatToDo == PROVIDE_ASSOCIATIONS )
				{
					v = ap.associators
					(
						path,
						cop,
						role,
						resultRole,
						includeQualifiers,
						includeClassOrigin,
						propertyList
					);
				}
				else
				{
					throw new CIMException("CIM_ERR_FAILED",
					"referenceNamesProvider:namesOnly=" + whatToDo);
				}
				// Provider results are filtered by resultClass only for the two far-end kinds and
				// are not recorded in namesSeen.
				if ( v != null )
				{
					for (int j = 0; j < v.size(); j++)
					{
						if ( whatToDo == PROVIDE_ASSOCIATIONS )
						{
							if ( ! isAResult((CIMInstance)v.elementAt(j), resultClass) )
								continue;
						}
						else if ( whatToDo == PROVIDE_ASSOCIATION_NAMES )
						{
							if ( ! isAResult((CIMObjectPath)v.elementAt(j), resultClass) )
								continue;
						}
						resultSet.addElement(v.elementAt(j));
					}
				}
			} catch ( ClassCastException cce ) {
				// A provider that is not an AssociatorProvider is only traced, and the walk into
				// subclasses still goes on.
				if ( GlobalConfig.traceLevel(12) > 7 )
					cce.printStackTrace();
			}
		}
		else if ( isAssoc )
		{
			staticReferenceNamesProvider
			(
				resultSet,
				namesSeen,
				cop,
				cimClass,
				role,
				resultRole,
				includeQualifiers,
				includeClassOrigin,
				propertyList,
				whatToDo,
				resultClass
	
			);
		}
		Vector children = classStore.getClassChildren(
			cimClass.getName());
		for (int j = 0; j < children.size(); j++)
			referenceNamesProvider(
				resultSet,
				namesSeen,
				cop,
				classStore.getCIMClass((String) children.elementAt(j)),
				role,
				resultRole,
				includeQualifiers,
				includeClassOrigin,
				propertyList,
				whatToDo,
				resultClass
		
			);
	}
	
/**
 * Same method is used by two different exported interfaces
 */
 
	public synchronized Enumeration associatorNamesULM
		(
			CIMObjectPath cop,
			String assocClass,
			String resultClass,
			String role,
			String resultRole,
			boolean includeQualifiers,
			boolean includeClassOrigin,
			String[] propertyList,
			int provideType
		)
		throws CIMException
	{
		// A fresh namesSeen per query keeps duplicate suppression from leaking between calls.
		Vector namesSeen = new Vector();

		SimpleEnum resultSet = new SimpleEnum();
		// Without an association class, each root class (one with no superclass) starts a walk, so
		// every class reachable from a root is visited once.
		if ( assocClass == null )
		{
			CIMClass c;
			for(Enumeration ce = classStore.getAllClasses();
				ce.hasMoreElements() ; )
			{
				c = (CIMClass) ce.nextElement();
				if ( c.getSuperClass() != null )
					continue;
				referenceNamesProvider(
					resultSet,
					namesSeen,
					cop,
					c,
					role,
					resultRole,
					includeQualifiers,
					includeClassOrigin,
					propertyList,
					provideType,
					resultClass
				);
			}
		}
		else
		{
			// For a named association class, a CIMException is only traced and the result comes
			// back empty, while errors in the root walk propagate.
			try {
				referenceNamesProvider(
					resultSet,
					namesSeen,
					cop,
					classStore.getCIMClass(assocClass),
					role,
					resultRole,
					includeQualifiers,
					includeClassOrigin,
					propertyList,
					provideType,
					resultClass
				);
			} catch ( CIMException ce ) {
				if ( GlobalConfig.traceLevel(12) > 7 )
					ce.printStackTrace();
			}
		}
		return resultSet;
	}

	public synchronized Enumeration associatorNames
		(
			CIMObjectPath cop,
			String assocClass,
			String resultClass,
			String role,
			String resultRole)
		throws CIMException
	{
		// The qualifier and class-origin flags and the property list only matter for full
		// instances, so names use fixed values.
		return associatorNamesULM
		(
			cop, 
			assocClass, 
			resultClass, 
			role, 
			resultRole, 
			false, 
			false,
			null, 
			PROVIDE_ASSOCIATION_NAMES
		);
	}

/**
 * Return the instances associated with the CIM object.
 */
 
	public synchronized Enumeration associators
		(
			CIMObjectPath cop,
			String assocClass,
			String resultClass,
			String role,
			String resultRole,
			boolean includeQualifiers,
			boolean includeClassOrigin,
			String[] propertyList)
		throws CIMException
	{
		return associatorNamesULM
		(
			cop, 
			assocClass, 
			resultClass, 
			role, 
			resultRole,
			includeQualifiers, 
			includeClassOrigin,
			propertyList, 
			PROVIDE_ASSOCIATIONS
		);
	}

	/**
	 * References are not filtered by the far end, so resultRole and resultClass are passed to the
	 * walk as null.
	 */
	private synchronized Enumeration referenceNamesULM
		(
			CIMObjectPath cop,
			String assocClass,
			String role,
			boolean includeQualifiers,
			boolean includeClassOrigin,
			String[] propertyList,
			int provideType
		)
		throws CIMException
	{
		Vector namesSeen = new Vector();

		SimpleEnum resultSet = new SimpleEnum();
		if ( assocClass == null )
		{
			CIMClass c;
			for(Enumeration ce = classStore.getAllClasses();
				ce.hasMoreElements() ; )
			{
				c = (CIMClass) ce.nextElement();
				if ( c.getSuperClass() != null )
					continue;
				referenceNamesProvider(
					resultSet,
					namesSeen,
					cop,
					c,
					role,
					null,
					includeQualifiers,
					includeClassOrigin,
					propertyList,
					provideType,
					null
				);
			}
		}
		else
		{
			// An unknown class gives an empty set here; a CIMException from the lookup propagates
			// instead.
			CIMClass cc = classStore.getCIMClass(assocClass);
			if ( cc == null )
				return resultSet;
			referenceNamesProvider(
				resultSet,
				namesSeen,
				cop,
				cc,
				role,
				null,
				includeQualifiers,
				includeClassOrigin,
				propertyList,
				provideType,
				null
			);
		}
		return resultSet;
	}

/**
 * Return a set of ObjectPaths for the association.
 */
 
	public synchronized Enumeration referenceNames
		(
			CIMObjectPath cop,
			String assocClass,
			String role)
		throws CIMException
	{
		return referenceNamesULM
		(
			cop, 
			assocClass, 
			role, 
			false, 
			false,
			null, 
			PROVIDE_REFERENCE_NAMES
		);
	}

/**
 * Return a set of Instances for the association.
 */
 
	public synchronized Enumeration references(
		CIMObjectPath cop,
		String assocClass,
		String role,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		String[] propertyList)
		throws CIMException
	{
		return referenceNamesULM
		(
			cop, 
			assocClass, 
			role, 
			includeQualifiers, 
			includeClassOrigin,
			propertyList, 
			PROVIDE_REFERENCES
		);
	}

/**
 * Enumerate qualifiers
 */

	public synchronized Enumeration enumQualifierTypes()
		throws CIMException
	{
		// Qualifier types are kept per name space in qualifierStore; the methods below only
		// delegate to it.
		return qualifierStore.getQualifiers();
	}

/**
 * Create a qualifier
 */

	public synchronized void createQualifierType(
		CIMObjectPath cop,
		CIMQualifierType qualifierType)
		throws CIMException
	{
		qualifierStore.createQualifier(qualifierType);
	}

/**
 * Set a qualifier
 */

	public synchronized void setQualifierType(
		CIMObjectPath cop,
		CIMQualifierType qualifierType)
		throws CIMException
	{
		qualifierStore.setQualifier(qualifierType);
	}

/**
 * Get a qualifier
 */

	public synchronized CIMQualifierType getQualifierType(
		CIMObjectPath cop
		)
		throws CIMException
	{
		return qualifierStore.getQualifier(cop);
	}

/**
 * Delete a qualifier
 */

	public synchronized void deleteQualifierType(
		CIMObjectPath cop)
		throws CIMException
	{
		qualifierStore.deleteQualifier(cop);
	}

	/**
	 * Sets the keyed flag when any property is a key and never clears it. addCIMClass calls this
	 * before prepareFullClass, so only the definition's own properties are seen; inherited keys
	 * arrive through superClass.isKeyed().
	 */
	private void fixKeys(CIMClass cimClass)
	{
		Vector properties = cimClass.getAllProperties();
		int length = properties.size();
		for (int i = 0; i < length; i++)
		{
			CIMProperty cp = (CIMProperty) properties.elementAt(i);
			if ( cp.isKey() )
			{
				cimClass.setIsKeyed(true);
				return;
			}
		}
	}

	/**
	 * Linear equals search over the class's methods; a null method list counts as not defined.
	 */
	private boolean methodDefined(
		CIMClass cc,
		CIMMethod method)
	{
		Vector allMethods = cc.getAllMethods();
		if ( allMethods != null )
		{
			int length = allMethods.size();
			for (int i = 0; i < length; i++)
				if ( method.equals(allMethods.elementAt(i)) )
					return true;
			return false;
		}
		return false;
	}

	/**
	 * Adds every superclass property or method the subclass lacks. For one the subclass redefines,
	 * it adds only the superclass qualifiers whose names the subclass copy lacks, so the
	 * subclass's own qualifier values win. A sub Name with Description "x" over a super Name with
	 * Key and Description keeps "x" and gains Key.
	 */
	private void prepareFullClass(
		CIMClass superClass,
		CIMClass subClass)
		throws CIMException
	{
		Vector superProps = superClass.getAllProperties();
		int length;

		
		if ( superProps != null )
		{
			length = superProps.size();
			for (int i = 0; i < length; i++)
			{
				CIMProperty cp = (CIMProperty) superProps.elementAt(i);
				CIMProperty subProperty = subClass.getProperty
					(cp.getName());
				if ( subProperty != null )
				{
					Vector qualifiers = cp.getQualifiers();
					if ( qualifiers != null )
					{
						int length2 = qualifiers.size();
						for (int j = 0; j < length2; j++)
						{
							CIMQualifier cq = 
								(CIMQualifier) qualifiers.elementAt(j);
							if ( subProperty.getQualifier(cq.getName()) == null )
								subProperty.addQualifier(cq);
						}
					}
				}
				else
					subClass.addProperty(cp);
			}
		}

		Vector superMethods = superClass.getAllMethods();
		if ( superMethods != null )
		{
			length = superMethods.size();
			for (int i = 0; i < length; i++)
			{
				CIMMethod cm = (CIMMethod) superMethods.elementAt(i);
				CIMMethod subMethod = subClass.getMethod(cm.getName());
				if ( subMethod == null )
					subClass.addMethod(cm);
				else
				{
					Vector qualifiers = cm.getQualifiers();
					// Method qualifiers are merged into a cloned list and set back, whereas
					// property qualifiers above are added directly to the property.
					Vector oqualifiers = 
						(Vector) subMethod.getQualifiers().clone();
					if ( qualifiers != null )
					{
						int length2 = qualifiers.size();
						for (int j = 0; j < length2; j++)
						{
							CIMQualifier cq = 
								(CIMQualifier) qualifiers.elementAt(j);
							if ( subMethod.getQualifier(cq.getName()) == null )
								oqualifiers.addElement(cq);
						}
						subMethod.setQualifiers(oqualifiers);
					}
				}
			}
		}
	}
	
	/**
	 * Stamps this class's name on each property and method that has no origin class yet. It runs
	 * before prepareFullClass, so inherited members keep the origin they were stamped with when
	 * the superclass was stored; getLocalInstance and reworkChildClass rely on that to tell own
	 * members from inherited ones.
	 */
	private void setOriginClass(CIMClass cc)
		throws CIMException
	{
		String originClass = cc.getName();
		CIMProperty cp;
		Vector properties = cc.getAllProperties();
		CIMMethod cm;

		if ( properties != null )
		{
			int length = properties.size();
			for (int i = 0; i < length; i++)
			{
				cp = (CIMProperty) properties.elementAt(i);
				if ( cp.getOriginClass() == null )
				{
					cp.setOriginClass(originClass);
				}
			}
		}

		Vector methods = cc.getAllMethods();
		if ( methods != null )
		{
			int length = methods.size();
			for (int i = 0; i < length; i++)
			{
				cm = (CIMMethod) methods.elementAt(i);
				if ( cm.getOriginClass() == null )
				{
					cm.setOriginClass(originClass);
				}
			}
		}
	}

/**
 * Add a CIMClass using this definition
 */

	public synchronized void addCIMClass
		(CIMObjectPath cop, CIMClass cimClass)
		throws CIMException
	{
		// Order matters: origin stamping, then key flag, then the inherited merge, then interning,
		// then storing. The superclass has to be in the store already.
		CIMClass superClass;
		
		String superClassName = normalizeClassPath(cimClass.getSuperClass());

		setOriginClass(cimClass);

		if ( superClassName != null )
		{
			superClass = classStore.getCIMClass(superClassName);
			// A subclass of a keyed class is keyed even when it declares no key of its own.
			if ( superClass.isKeyed() )
				cimClass.setIsKeyed(true);
			else
				fixKeys(cimClass);
			prepareFullClass(superClass, cimClass);
		}
		else
			fixKeys(cimClass);

		if ( GlobalConfig.compressStrings )
		{
			compressCIMClass(cimClass);
		}
		classStore.createClass(cimClass);
	}

	public synchronized void setCIMClass(
		CIMObjectPath cop,
		CIMClass cimClass
		) throws CIMException
	{
		CIMClass superClass;
		
		String superClassName = normalizeClassPath(cimClass.getSuperClass());

		setOriginClass(cimClass);

		if ( superClassName != null )
		{
			superClass = classStore.getCIMClass(superClassName);
			if ( superClass.isKeyed() )
				cimClass.setIsKeyed(true);
			else
				fixKeys(cimClass);
			prepareFullClass(superClass, cimClass);
		}
		else
			fixKeys(cimClass);

		if ( GlobalConfig.compressStrings )
		{
			compressCIMClass(cimClass);
		}
		// The list of children is read before the class is replaced; each child is then rebuilt
		// against the new definition.
		Vector children = classStore.getClassChildren(cimClass.getName());
		classStore.setClass(cimClass);

		if ( children != null )
		for (int i = 0; i < children.size(); i++)
		{
			String s = (String) children.elementAt(i);
			CIMClass cc = classStore.getCIMClass(s);
			reworkChildClass(cimClass, cc);
		}
	}
	
	/**
	 * Drops the members the child inherited, keeping those whose origin is the child itself or
	 * unset, then merges the new parent's members back in and stores the result before recursing
	 * to the grandchildren. If parent P changed Size and child C has Size from P and its own
	 * Color, C keeps Color and gets P's new Size.
	 */
	private void reworkChildClass(
		CIMClass parent,
		CIMClass cc)
		throws CIMException
	{
		String s = cc.getName();
		Vector properties = cc.getAllProperties();
		Vector newProperties = new Vector();
		CIMProperty cp;
		CIMMethod cm;
		Vector methods;

		if ( properties != null )
		for (int i = 0; i < properties.size(); i++)
		{
			cp = (CIMProperty) properties.elementAt(i);
			String originClass = cp.getOriginClass();
			if ( (originClass == null) || originClass.equalsIgnoreCase(s) )
				newProperties.addElement(cp);
		}

		Vector allMethods = cc.getAllMethods();
		methods = new Vector();
		if ( allMethods != null )
		for (int i = 0; i < allMethods.size(); i++)
		{
			cm = (CIMMethod) allMethods.elementAt(i);
			String originClass = cm.getOriginClass();
			if ( (originClass == null) || originClass.equalsIgnoreCase(s) )
				methods.addElement(cm);
		}

		cc.setProperties(newProperties);
		cc.setMethods(methods);

		if ( parent != null )
			prepareFullClass(parent, cc);

		classStore.setClass(cc);

		Vector children = classStore.getClassChildren(cc.getName());
		for (int i = 0; i < children.size(); i++)
		{
			s = (String) children.elementAt(i);
			reworkChildClass(cc, classStore.getCIMClass(s));
		}
	}

/**
 * Delete this class from the class store
 */
 
	public synchronized void deleteClass(CIMObjectPath cop)
		throws CIMException
	{
		// Only the class store is told; no instance or provider is touched here.
		classStore.deleteClass(cop.getObjectName());
	}

/**
 * These two routines do the same thing.
 */
 
	public synchronized CIMClass getCIMClass(String className)
		throws CIMException
	{
		return classStore.getCIMClass(className);
	}

	public synchronized CIMClass getCIMClass(CIMObjectPath cop)
		throws CIMException
	{
		return classStore.getCIMClass(cop.getObjectName());
	}

	private void addClassAndChildren(SimpleEnum e, CIMClass cc, boolean deep, boolean localOnly)
	{
		// localElements() replaces the class before it is added, and children are then found
		// through the copy's name.
		if ( localOnly )
			cc = cc.localElements(); 
		e.addElement(cc);
		// The try wraps the whole child loop, so one failed child lookup ends the loop for its
		// remaining siblings, and that failure is only traced.
		try {
			if ( deep )
			{
				Vector children = classStore.getClassChildren(cc.getName());
				for (int i = 0; i < children.size(); i++)
					addClassAndChildren(
						e,
						classStore.getCIMClass((String)children.elementAt(i)),
						deep, 
						localOnly
					);
			}
		} catch ( CIMException ce ) {
			if ( GlobalConfig.traceLevel(12) > 7 )
				ce.printStackTrace();
		}
	}

/**
 * Enumerate classes from this starting point
 */
 
	public synchronized Enumeration enumClass
	(
		CIMObjectPath cop,
		boolean deep,
		boolean localOnly
	)
		throws CIMException
	{
		SimpleEnum e = new SimpleEnum();
		String className = cop.getObjectName();

		// An empty or null class name means the whole store, returned directly, with deep and
		// localOnly ignored.
		if ( (className != null) && className.equals("") )
			className = null;
		
		if ( className == null )
			return classStore.getAllClasses();

		// A failed lookup of the start class gives an empty enumeration rather than an error.
		try {
			addClassAndChildren(e,
				classStore.getCIMClass(className), deep, localOnly);
		} catch ( CIMException ce ) {
			if ( GlobalConfig.traceLevel(12) > 7 )
				ce.printStackTrace();
		}
		return e;
	}

	/**
	 * Same pre-order walk as above, adding class names instead of class objects.
	 */
	private void addClassAndChildren(SimpleEnum e, CIMClass cc, boolean deep)
	{
		String className = cc.getName();
		e.addElement(className);
		try {
			if ( deep )
			{
				Vector children = classStore.getClassChildren(className);
				for (int i = 0; i < children.size(); i++)
					addClassAndChildren(
						e,
						classStore.getCIMClass((String)children.elementAt(i)),
						deep
					);
			}
		} catch ( CIMException ce ) {
			if ( GlobalConfig.traceLevel(12) > 7 )
				ce.printStackTrace();
		}
	}

/**
 * Just return the names
 */
 
	public synchronized Enumeration enumClass(CIMObjectPath cop, boolean deep)
		throws CIMException
	{
		SimpleEnum e = new SimpleEnum();
		String className = cop.getObjectName();

		if ( (className != null) && className.equals("") )
			className = null;
		
		// With no start class every class name in the store is listed, whatever deep says.
		if ( className == null )
		{
			for (Enumeration ce = classStore.getAllClasses();
				ce.hasMoreElements(); )
					e.addElement(((CIMClass)ce.nextElement()).getName());
			return e;
		}

		try {
			addClassAndChildren(e,
				classStore.getCIMClass(className), deep);
		} catch ( CIMException ce ) {
			if ( GlobalConfig.traceLevel(12) > 7 )
				ce.printStackTrace();
		}
		return e;
	}

	/**
	 * Calls cleanup on every provider this name space has loaded.
	 */
	void cleanupAllProviders()
	{
		pmap.cleanupAllProviders();
	}

	String getNameSpace()
	{
		// inThisNameSpace uses this to fill in references that carry no name space.
		return cimNameSpace.getNameSpace();
	}

	/**
	 * Rebuilds the handle that providers loaded from then on receive; a failure leaves it null and
	 * is reported on standard error.
	 */
	public void makeHandle()
	{
		try {
			cimomHdl = new CIMOMHandleLocal(cimNameSpace);
		} catch (CIMException ce) {
			cimomHdl = null;
		}
		if ( cimomHdl == null )
		{
			System.err.println("Could not find:" + cimNameSpace);	
		}
	}

/**
 * Set up the class, instance and qualifier stores for this namespace
 */
 
	ServerNameSpace(CIMNameSpace cimNameSpace)
	{
		// Disk stores are opened by the name space string; memory stores start empty for each
		// object. A failure building the handle is silent here and leaves it null until makeHandle
		// tries again.
		this.cimNameSpace = cimNameSpace;

		if ( GlobalConfig.usePersistence )
		{
			classStore = new CIMOMClassStoreDisk(cimNameSpace.getNameSpace());
			instanceStore = new CIMOMInstanceStoreDisk(cimNameSpace.getNameSpace());
			qualifierStore = new CIMOMQualifierStoreDisk(cimNameSpace.getNameSpace());
		}
		else
		{
			classStore = new CIMOMClassStoreMemory();
			instanceStore = new CIMOMInstanceStoreMemory();
			qualifierStore = new CIMOMQualifierStoreMemory();
		}
		
		try {
			cimomHdl = new CIMOMHandleLocal(cimNameSpace);
		} catch (CIMException ce) {
			cimomHdl = null;
		}
	}
}
