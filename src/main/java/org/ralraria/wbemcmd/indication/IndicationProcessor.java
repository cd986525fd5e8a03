/*
 * Keeps static tables that map lowercased class names to lists of IndFilter objects, one table per
 * lifecycle event type, and turns instance and class creation, deletion and modification into CIM
 * indication instances that are handed to each matching filter. One shared instance is built by
 * make, which registers it with the provider handle as the receiver of lifecycle events. The
 * constructor loads the indication classes and then replays stored subscriptions. activateFilter
 * and deactivateFilter add filters to the tables or take them out, and creating or deleting
 * subscription and filter instances updates the subscription table. cimomHdl must hold a
 * ProviderCIMOMHandle before make runs.
 */
package org.ralraria.wbemcmd.indication;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMDateTime;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.client.ProviderCIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider20.EventProvider;
import org.ralraria.wbemcmd.query.SelectExp;

public class IndicationProcessor {


  /**
   * Each table maps a lowercased class name to a Vector of IndFilter, and an absent key means no
   * subscriber. The constructor seeds a sentinel key plus the subscription and filter class keys,
   * so the process methods find a list for those classes.
   */
  public static Hashtable creationCand = new Hashtable();
  public static Hashtable deletionCand = new Hashtable();
  public static Hashtable modificationCand = new Hashtable();
  /**
   * The class tables hold only a sentinel key at start, so a class name appears here only after
   * addFilter has added a filter for it.
   */
  public static Hashtable clsCreationCand = new Hashtable();  // candidates for execution
  public static Hashtable clsDeletionCand = new Hashtable();
  public static Hashtable clsModificationCand = new Hashtable();
  /**
   * Keyed by normalizeKeysToString("is", ...), which depends only on the filter and handler paths.
   * A second subscription with the same pair replaces the first entry.
   */
  static Hashtable indSubscriptionHt = new Hashtable();
  public static Hashtable handlrHt = new Hashtable();  // IndicationHandler by handler path toString()

  public static IndicationProcessor irh = null;  // singleton

  /**
   * Set true by make once the constructor returns, and false when it throws.
   */
  public static boolean indicationProcessorAvailable = false;
  /**
   * True only while restartSubscriptions replays stored subscriptions, and read through
   * inRestartMode.
   */
  static boolean restartMode = false;

  public static ProviderCIMOMHandle provHdl = null;
  public static CIMOMHandle cimomHdl = null;

  InstanceProvider ip = null;
  /**
   * Filled by the constructor. A field left null by a failed lookup is loaded later by
   * checkIndClass.
   */
  CIMClass instCreationClass = null;
  CIMClass instDeletionClass = null;
  CIMClass instModificationClass = null;
  CIMClass indicationSubscription = null;

  CIMClass clsCreationClass = null;
  CIMClass clsDeletionClass = null;
  CIMClass clsModificationClass = null;

  String ns = null;


  IndicationProcessor(CIMNameSpace csn) throws Exception {
    // Assigned first so the shared instance is already set while restartSubscriptions runs. make
    // sets it back to null if construction throws.
    irh = this;

    ns = csn.getNameSpace();

    // The cast needs cimomHdl to be a ProviderCIMOMHandle. ip is the internal provider that reads
    // stored instances directly.
    provHdl = (ProviderCIMOMHandle)cimomHdl;
    ip = provHdl.getInternalProvider();

    // fill hashtables with non-null values
    creationCand.put("_creationCand_", "_dummy_");
    // These keys send creation of a CIM_IndicationSubscription to newSubscription, and deletion of
    // a subscription or filter to deleteSubscription or deleteFilter. eventSubscriberExists also
    // returns true for them.
    creationCand.put("cim_indicationsubscription", new Vector());
    deletionCand.put("cim_indicationsubscription", new Vector());
    deletionCand.put("cim_indicationfilter", new Vector());

    clsCreationCand.put("_clsCreationCand_", "_dummy_");
    clsDeletionCand.put("_clsDeletionCand_", "_dummy_");
    clsDeletionCand.put("_clsDeletionCand_", "_dummy_");
    clsModificationCand.put("_clsModificationCand_", "_dummy_");

    // All lookups share one try, so a CIMException leaves the failing class and every later one
    // null. indicationSubscription staying null makes restartSubscriptions skip the replay.
    try {
    indicationSubscription =
       cimomHdl.getClass(new CIMObjectPath("CIM_IndicationSubscription", ns), false);
    instCreationClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_InstCreation", ns), false);
    instDeletionClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_InstDeletion", ns), false);
    instModificationClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_InstModification", ns), false);

    // class related indications

    clsCreationClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_ClassCreation", ns), false);
    clsDeletionClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_ClassDeletion", ns), false);
    clsModificationClass =
       cimomHdl.getClass(new CIMObjectPath("CIM_ClassModification", ns), false);

    } catch(CIMException e) {}

    System.err.println("--- IndicationProcessor() started");
    // check for already saved subscriptions
    restartSubscriptions(csn);
  }

  /**
   * A second call returns the existing instance and ignores csn, so the namespace of the first
   * successful call is the one used. On failure it returns null and lifecycle indications are
   * disabled.
   */
  public static IndicationProcessor make(CIMNameSpace csn) {
    if(irh != null) return irh;
    try {
      irh = new IndicationProcessor(csn);
      indicationProcessorAvailable = true;
    } catch(Exception e) {
    System.err.println("--- Indication classes not found");
      irh = null;
      indicationProcessorAvailable = false;
      provHdl.disableLifeCycleIndications();
      return null;
    }
    // Lifecycle events are routed to this instance only after construction has succeeded.
    provHdl.enableLifeCycleIndications(irh);
    return irh;
  }

  /**
   * Maps the type codes 8, 9 and 10 (instance creation, deletion, modification) and 16, 17 and 18
   * (class creation, deletion, modification) to their event classes, loading a null one on demand.
   * It returns false for any other code or when the lookup throws. Example: checkIndClass(9) with
   * instDeletionClass null fetches CIM_InstDeletion and then returns true.
   */
  boolean checkIndClass(int indType) {
    try {
    switch(indType) {
      case 8:
       if(instCreationClass == null)
         instCreationClass =
          cimomHdl.getClass(new CIMObjectPath("CIM_InstCreation", ns), false);
         return true;
      case 9:
       if(instDeletionClass == null)
         instDeletionClass =
         cimomHdl.getClass(new CIMObjectPath("CIM_InstDeletion", ns), false);
         return true;
      case 10:
       if(instModificationClass == null)
         instModificationClass =
         cimomHdl.getClass(new CIMObjectPath("CIM_InstModification", ns), false);
         return true;

      case 16:
       if(clsCreationClass == null)
         clsCreationClass =
         cimomHdl.getClass(new CIMObjectPath("CIM_ClassCreation", ns), false);
         return true;
      case 17:
       if(clsDeletionClass == null)
         clsDeletionClass =
         cimomHdl.getClass(new CIMObjectPath("CIM_ClassDeletion", ns), false);
         return true;
      case 18:
       if(clsModificationClass == null)
         clsModificationClass =
         cimomHdl.getClass(new CIMObjectPath("CIM_ClassModification", ns), false);
         return true;
       }
    } catch(CIMException e) { return false; }
    return false;
  }




  /**
   * Rebuilds each stored CIM_IndicationSubscription through newSubscription. A CIMException from
   * any one of them ends the loop, so the printed count covers only the subscriptions rebuilt
   * before it.
   */
  void restartSubscriptions(CIMNameSpace csn) {
   Enumeration instEnum;
   CIMObjectPath cop2;
   CIMInstance cii;
   int instCount = 0;

   String ns = csn.getNameSpace();
   CIMObjectPath cop = new CIMObjectPath("CIM_IndicationSubscription", ns);

   if(indicationSubscription == null) {
     System.err.println("--- class CIM_IndicationSubscription+n not found");
     System.err.println("--- 0 subscriptions restarted");
     return;
   }

   restartMode = true;

   try {
     CIMClass cc2 = cimomHdl.getClass(new CIMObjectPath("CIM_IndicationSubscription", ns), false);
     // The enumeration yields object paths, so each subscription is then fetched in full with
     // getInstance.
     Vector instanceV = ip.enumInstances(cop, false, cc2);
     instEnum = instanceV.elements();
     if(instEnum != null)
       while(instEnum.hasMoreElements()) {
         cop2 = (CIMObjectPath)instEnum.nextElement();
         cii = ip.getInstance(cop2, cc2, false);
         newSubscription(cii);
         instCount++;
       }
   } catch(CIMException e) {
   System.err.println("--- restart exception: " + e);
   e.printStackTrace();
   }
   restartMode = false;
   System.err.println("--- " + instCount + " subscriptions restarted");
   return;
  }

  static boolean inRestartMode() { return restartMode; }


  /**
   * The same indInst is reused for every matching filter. SourceInstance and PreviousInstance are
   * overwritten with each filter's own projection before that filter forwards the indication, so
   * each filter tests the whole instances.
   */
  public void deliverEvent(String id, CIMInstance indInst, CIMInstance instance, CIMInstance previousInstance, Vector candidates) {
     if(candidates == null) return;   // no subscription for this class
     int indx;
     int siz = candidates.size();
     if(siz > 0) {
       IndFilter cand = null;
       for(indx = 0; indx < siz; indx++) {
         cand = (IndFilter)candidates.elementAt(indx);
         // The class name is passed explicitly, so a filter reached through a child-class entry is
         // tested with the instance's own class.
         if(cand.doFilter(instance, previousInstance, instance.getClassName())) { // send indication
	   try {
	   // genResult projects the instance for the named embedded property. A null projection is
	   // stored as a null value rather than leaving the previous filter's projection in place.
	   CIMInstance projection = cand.genResult(instance, "sourceinstance");
           if(projection != null)
              indInst.setProperty("SourceInstance", new CIMValue(projection, new CIMDataType(CIMDataType.INSTANCE)));
           else indInst.setProperty("SourceInstance", new CIMValue(null));
	   if(previousInstance != null) {
             projection = cand.genResult(previousInstance, "previousinstance");
             if(projection != null)
              indInst.setProperty("PreviousInstance", new CIMValue(projection, new CIMDataType(CIMDataType.INSTANCE)));
             else indInst.setProperty("PreviousInstance", new CIMValue(null));
	   }
	   cand.forwardIndication(indInst);
	   } catch (Exception e) {
	     System.err.println("--- IndicationProcess: Exception: " + e);
	     e.printStackTrace();
	   }
         }    // end doFilter
      }       // end for
    }         // end if
  }           // end deliverEvent



  /**
   * The class variant tests each filter against the indication instance itself, not against the
   * class, and stores the projections typed as CLASS.
   */
  public void deliverEvent(String id, CIMInstance indInst, CIMClass cls, CIMClass previousCls, Vector candidates) {
     if(candidates == null) return;   // no subscription for this class
     int indx;
     int siz = candidates.size();
     if(siz > 0) {
       IndFilter cand = null;
       for(indx = 0; indx < siz; indx++) {
         cand = (IndFilter)candidates.elementAt(indx);
         if(cand.doFilter(indInst)) { // send indication
	   try {
	   CIMClass projection = cand.genResult(cls, "sourceinstance");
           if(projection != null)
              indInst.setProperty("SourceInstance", new CIMValue(projection, new CIMDataType(CIMDataType.CLASS)));
           else indInst.setProperty("SourceInstance", new CIMValue(null));
	   if(previousCls != null) {
             projection = cand.genResult(previousCls, "previousinstance");
             if(projection != null)
              indInst.setProperty("PreviousInstance", new CIMValue(projection, new CIMDataType(CIMDataType.CLASS)));
             else indInst.setProperty("PreviousInstance", new CIMValue(null));
	   }
	   cand.forwardIndication(indInst);
	   } catch (Exception e) {
	     System.err.println("--- IndicationProcess: Exception: " + e);
	     e.printStackTrace();
	   }
         }    // end doFilter
      }       // end for
    }         // end if
  }           // end deliverEvent




  /**
   * Chooses the table from the indication's own class name and the key from its embedded source
   * instance. Example: a CIM_InstModification whose SourceInstance has class "Foo_Bar" looks up
   * modificationCand under "foo_bar" and also reads PreviousInstance. Any other indication class
   * is logged and dropped.
   */
  public void deliverEvent(String id, CIMInstance indInst) {
    Vector candidates = null;

    String cln = indInst.getClassName().toLowerCase();
    CIMInstance instance, previousInstance;
    instance = previousInstance = null;

    if(cln.equals("cim_instcreation")) {
       CIMProperty cps = indInst.getProperty("sourceinstance");
       // The first getValue returns the CIMValue of the property, and the second returns the
       // embedded instance.
       instance = (CIMInstance)cps.getValue().getValue();
       candidates = (Vector)IndicationProcessor.creationCand.get(instance.getClassName().toLowerCase());
    }
    else
    if(cln.equals("cim_instdeletion")) {
       CIMProperty cps = indInst.getProperty("sourceinstance");
       instance = (CIMInstance)cps.getValue().getValue();
       candidates = (Vector)IndicationProcessor.deletionCand.get(instance.getClassName().toLowerCase());
    }
    else
    if(cln.equals("cim_instmodification")) {
       CIMProperty cps = indInst.getProperty("sourceinstance");
       instance = (CIMInstance)cps.getValue().getValue();
       candidates = (Vector)IndicationProcessor.modificationCand.get(instance.getClassName().toLowerCase());
       cps = indInst.getProperty("previousinstance");
       previousInstance = (CIMInstance)cps.getValue().getValue();
    }
    else {
       System.err.println("--- type not found: " + cln);
       // Any other indication class is logged and not delivered.
       return;
    }
    if(candidates == null) return;   // no subscription for this class
    deliverEvent(id, indInst, instance, previousInstance, candidates);
  }  // end deliverEvent








  /**
   * Matching is on the lowercased name, so sentinel keys and seeded keys also count as
   * subscribers.
   */
  public boolean eventSubscriberExists(CIMInstance instance, Hashtable candidates) {
    return(candidates.containsKey(instance.getClassName().toLowerCase()));
  }

  public boolean eventSubscriberExists(CIMClass cls, Hashtable candidates) {
    return(candidates.containsKey(cls.getName().toLowerCase()));
  }

  public boolean eventSubscriberExists(String className, Hashtable candidates) {
    return(candidates.containsKey(className.toLowerCase()));
  }



  /**
   * For each candidate class of the filter, the class's event provider is checked for polling,
   * asked to authorize and then activated. Only after that is the filter appended to the list of
   * the class and of each child class. A CIMException for one class leaves the earlier classes of
   * the same filter registered. Adding the same filter twice puts it in a list twice.
   */
  void addFilter(Hashtable candidates, IndFilter inf, String indClass) throws CIMException {
    String cn1;
    Enumeration indClasses = inf.getCandClasses();
    Vector filters = null;
    HashSet      chnames = null;


    boolean hasPoll = false;
    if(indClasses != null)
    while(indClasses.hasMoreElements()) {
      cn1 = ((String)indClasses.nextElement()).toLowerCase();
      EventProvider ep = provHdl.getEventProvider(cn1);
      try {
	try {
          chnames = provHdl.getChildClassNames(cn1);
        } catch(CIMException ce) {
          // Only types without the 0x10 bit (8, 9, 10) reject a class that getChildClassNames
          // cannot resolve. For 16 & 0x10 = 16, the class types go on.
          if((inf.indType & 0x10) == 0)
          throw new CIMException("Subscription for unknown class: " + cn1);
	}
        SelectExp le = (SelectExp)inf.getSelectExp();
        CIMObjectPath nsop = (CIMObjectPath)inf.getSourceNamespace();
        hasPoll |= ep.mustPoll(le, indClass, nsop);
        ep.authorizeFilter(le, indClass, nsop, null);
        ep.activateFilter(le, indClass, nsop, false);
      } catch(CIMException ce) { throw ce; }

      // hasPoll is ORed over all classes handled so far, so once any provider asks for polling
      // this throws before the filter joins this class's lists.
      if(hasPoll) throw new CIMException("Polling of EventProvider not supported yet");


      // The tables are read with the exact class name of an event's instance, so a filter is also
      // listed under each child class to receive events for subclass instances.
      if(chnames != null)
      for(String cns : (HashSet<String>)chnames) {
        if(!candidates.containsKey(cns)) {
          candidates.put(cns, filters = new Vector());
        } else filters = (Vector)candidates.get(cns);
        filters.addElement(inf);
      }

      if(!candidates.containsKey(cn1)) {
        candidates.put(cn1, filters = new Vector());
      } else filters = (Vector)candidates.get(cn1);
      filters.addElement(inf);
    }
  }


  /**
   * Removes the filter by identity from the list of each candidate class and child class, deleting
   * any list left empty. A later lookup then returns null and the process methods return early.
   * Unknown classes are handled as in addFilter.
   */
  void remFilter(Hashtable candidates, IndFilter inf, String indClass) throws CIMException {
    String cn1;
    Enumeration indClasses = inf.getCandClasses();
    Vector filters = null;
    HashSet      chnames = null;
    int indx, siz;
    IndFilter cand  = null;

    if(indClasses != null)
    while(indClasses.hasMoreElements()) {
      cn1 = ((String)indClasses.nextElement()).toLowerCase();
      provHdl.getEventProvider(cn1);
      try {
     	try {
          chnames = provHdl.getChildClassNames(cn1);
        } catch(CIMException ce) {
          if((inf.indType & 0x10) == 0)
          throw new CIMException("Subscription for unknown class: " + cn1);
	}
      } catch(CIMException ce) { throw ce; }


      if(chnames != null)
      for(String cns : (HashSet<String>)chnames) {
        // a child class made after the filter was added has no entry
        if(!candidates.containsKey(cns)) continue;
        filters = (Vector)candidates.get(cns);
        siz = filters.size();
        // The loop walks backwards so a removal does not shift entries still to be visited.
        // Example: [a, inf, b, inf] drops index 3 and then index 1, leaving [a, b].
        for(indx = siz - 1; indx >= 0; indx--) {
          cand = (IndFilter)filters.elementAt(indx);
          if(cand == inf) filters.removeElementAt(indx);
        }
        if(filters.size() == 0) {
      	      candidates.remove(cns);
	}
      }

      if(candidates.containsKey(cn1)) filters = (Vector)candidates.get(cn1);
      siz = filters.size();
      for(indx = siz - 1; indx >= 0; indx--) {
        cand = (IndFilter)filters.elementAt(indx);
        if(cand == inf) filters.removeElementAt(indx);
      }
      if(filters.size() == 0) {
      	candidates.remove(cn1);
      }
    }
  }


  /**
   * Requires make to have succeeded, because irh is dereferenced. An unknown indType is refused
   * with a CIMException.
   */
  public static void activateFilter(IndFilter inf) throws CIMException {
    switch(inf.indType) {
      case 8:
          // The indication class name is passed to addFilter, which hands it on to the event
          // provider calls.
          irh.addFilter(creationCand, inf, "cim_instcreation");
          return;
      case 9:
          irh.addFilter(deletionCand, inf, "cim_instdeletion");
          return;
      case 10:
          irh.addFilter(modificationCand, inf, "cim_instmodification");
          return;

      case 16:
          irh.addFilter(clsCreationCand, inf, "cim_classcreation");
          return;
      case 17:
          irh.addFilter(clsDeletionCand, inf, "cim_classdeletion");
          return;
      case 18:
          irh.addFilter(clsModificationCand, inf, "cim_classmodification");
          return;
      default:
          System.err.println("### activateFilter() problem");
          throw new CIMException("Invalid indication type " + inf.indType);
    }
  }

  /**
   * Same indType mapping and refusal as activateFilter.
   */
  public static void deactivateFilter(IndFilter inf) throws CIMException {
    switch(inf.indType) {
      case 8:
          irh.remFilter(creationCand, inf, "cim_instcreation");
          return;
      case 9:
          irh.remFilter(deletionCand, inf, "cim_instdeletion");
          return;
      case 10:
          irh.remFilter(modificationCand, inf, "cim_instmodification");
          return;
      case 16:
          irh.remFilter(clsCreationCand, inf, "cim_classcreation");
          return;
      case 17:
          irh.remFilter(clsDeletionCand, inf, "cim_classdeletion");
          return;
      case 18:
          irh.remFilter(clsModificationCand, inf, "cim_classmodification");
          return;
      default:
          System.err.println("### deactivateFilter() problem");
          throw new CIMException("Invalid indication type " + inf.indType);
    }
  }

  /**
   * Reads the filter and handler references, fetches both instances, builds an IndSubscription and
   * stores it. ecase counts the steps that finished, so the message names the step that failed.
   * Example: a filter read succeeds and the handler property is missing, so ecase is 1 and the
   * message is "Invalid handler path".
   */
  void newSubscription(CIMInstance cii) throws CIMException {
     CIMObjectPath fcop = null;
     CIMObjectPath hcop = null;

     CIMInstance fci = null;
     CIMInstance hci = null;

     int ecase = 0;
     try {
     fcop = (CIMObjectPath)cii.getProperty("filter").getValue().getValue();
     ecase++;
     hcop = (CIMObjectPath)cii.getProperty("handler").getValue().getValue();
     ecase++;
     fci = cimomHdl.getInstance(fcop, false);
     ecase++;
     hci = cimomHdl.getInstance(hcop, false);
     } catch(Exception e) {
       switch(ecase) {
       case 0: throw new CIMException("Invalid filter path");
       case 1: throw new CIMException("Invalid handler path");
       case 2: throw new CIMException("Filter Instance not found");
       case 3: throw new CIMException("Handler Instance not found");
       }
     }
     IndSubscription newInd = null;
     try {
     newInd = new IndSubscription(provHdl, cii, fcop, fci, hcop, hci);
     } catch(CIMException e) {
        throw e;
     }

     // The key is built from the filter and handler paths only, matching the one
     // deleteSubscription rebuilds.
     String ins = normalizeKeysToString("is", cii);
     indSubscriptionHt.put(ins, newInd);
  }

  void deleteSubscription(CIMObjectPath cop) throws CIMException {
     // The subscription instance must still be readable through ip, because its properties rebuild
     // the key. An unknown key is ignored.
     String ins = normalizeKeysToString("is", ip.getInstance(cop, indicationSubscription, false));
     IndSubscription indsub = (IndSubscription)indSubscriptionHt.get(ins);
     if(indsub != null) {
       indsub.remove();
       indSubscriptionHt.remove(ins);
     }
   }

   void deleteFilter(CIMObjectPath cop) throws CIMException {
     IndFilter filter = IndFilter.locateIndFilter(cop);
     if(filter == null) return; // not found
     // A false result from remove is reported to the caller as an active filter.
     if(filter.remove() == true) return;  // success
     throw new CIMException("Cannot delete active IndicationFilter");
   }




   /**
    * Produces "prefix|" followed by the filter path normalized with "if", then "|", then the
    * handler path normalized with "ih".
    */
   String normalizeKeysToString(String prefix, CIMInstance cii) {
    return(prefix + "|" +
           IndHandler.normalizePathToString("if", ((CIMObjectPath)cii.getProperty("filter").getValue().getValue())) + "|" +
	   IndHandler.normalizePathToString("ih", (CIMObjectPath)cii.getProperty("handler").getValue().getValue())
    );
 }




  public void processCreation(CIMInstance cii) throws CIMException {
    Vector candidates;
    CIMInstance instCreation;
    String className = cii.getClassName().toLowerCase();

    // A class with no list returns at once. Subscription creations go to newSubscription and
    // produce no CIM_InstCreation.
    if((candidates = (Vector)creationCand.get(className)) == null) return;   // no subscription for this class
    if(className.equals("cim_indicationsubscription")) {
      newSubscription(cii);
      return;
    }

    // When the event class cannot be loaded, no indication is sent and no error is raised.
    if(!checkIndClass(8)) return;
    instCreation = instCreationClass.newInstance();
    instCreation.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    instCreation.setProperty("sourceinstance", new CIMValue(cii, new CIMDataType(CIMDataType.INSTANCE)));
    deliverEvent("", instCreation, cii, null, candidates);
  }


  public void processDeletion(CIMObjectPath cop) throws CIMException {

    Vector candidates;
    CIMInstance instDeletion, cii;
    String className = cop.getObjectName().toLowerCase();

    // Subscription and filter deletions update the tables and emit no CIM_InstDeletion.
    if((candidates = (Vector)deletionCand.get(className)) == null) return;   // no subscription for this class

    if(className.equals("cim_indicationsubscription")) {  // delete it
      deleteSubscription(cop);
      return;
    }
    if(className.equals("cim_indicationfilter")) {  // delete it
      deleteFilter(cop);
      return;
    }

    // The class and instance are read from the store so the deleted instance can be embedded,
    // which needs it to still be there.
    CIMClass cc = cimomHdl.getClass(cop, false);
    cii = ip.getInstance(cop, cc, false);

    if(!checkIndClass(9)) return;
    instDeletion = instDeletionClass.newInstance();   // CIM_InstDeletion
    instDeletion.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    instDeletion.setProperty("sourceinstance", new CIMValue(cii, new CIMDataType(CIMDataType.INSTANCE)));
    deliverEvent("", instDeletion, cii, null, candidates);
  }

  public void processModification(CIMInstance cii, CIMInstance prevCii) {

    // There is no early return here. A null list reaches deliverEvent, which drops it only after
    // the CIM_InstModification has been built.
    Vector candidates = (Vector)modificationCand.get(cii.getClassName().toLowerCase());
    if(!checkIndClass(10)) return;
    CIMInstance instModification = instModificationClass.newInstance();
    instModification.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    instModification.setProperty("sourceinstance", new CIMValue(cii, new CIMDataType(CIMDataType.INSTANCE)));
    instModification.setProperty("previousinstance", new CIMValue(prevCii, new CIMDataType(CIMDataType.INSTANCE)));
    deliverEvent("", instModification, cii, prevCii, candidates);
  }


// handling for class related indications

  public void processClsCreation(CIMClass cls) throws CIMException {
    Vector candidates;
    CIMInstance clsCreation;
    String className = cls.getName().toLowerCase();

    // Builds and delivers a CIM_ClassCreation only when a filter lists this class name.
    if((candidates = (Vector)clsCreationCand.get(className)) == null) return;   // no subscription for this class

    if(!checkIndClass(16)) return;
    clsCreation = clsCreationClass.newInstance();
    clsCreation.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    clsCreation.setProperty("sourceinstance", new CIMValue(cls, new CIMDataType(CIMDataType.CLASS)));
    deliverEvent("", clsCreation, cls, null, candidates);
  }


  /**
   * The class name comes as its own argument and is lowercased before the lookup.
   */
  public void processClsDeletion(CIMClass cls, String className) throws CIMException {
    Vector candidates;
    CIMInstance clsDeletion;
    className = className.toLowerCase();

    if((candidates = (Vector)clsDeletionCand.get(className)) == null) return;   // no subscription for this class

    // These refusals follow the lookup, so they apply only once a class-deletion filter has added
    // an entry for the subscription or filter class.
    if(className.equals("cim_indicationsubscription")) {
      throw new CIMException("Cannot delete CIM_IndicationSubscription class");
    }
    if(className.equals("cim_indicationfilter")) {
      throw new CIMException("Cannot delete CIM_IndicationFilter class");
    }

    if(!checkIndClass(17)) return;
    clsDeletion = clsDeletionClass.newInstance();          // CIM_ClassDeletion
    clsDeletion.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    clsDeletion.setProperty("sourceinstance", new CIMValue(cls, new CIMDataType(CIMDataType.CLASS)));
    deliverEvent("", clsDeletion, cls, null, candidates);
  }

  public void processClsModification(CIMClass cls, CIMClass prevCls) {

    // As in processModification, a null list reaches deliverEvent and the built indication is
    // dropped there.
    Vector candidates = (Vector)clsModificationCand.get(cls.getName().toLowerCase());
    if(!checkIndClass(18)) return;
    CIMInstance clsModification = clsModificationClass.newInstance();
    clsModification.setProperty("indicationtime", new CIMValue(new CIMDateTime()));
    clsModification.setProperty("sourceinstance", new CIMValue(cls, new CIMDataType(CIMDataType.CLASS)));
    clsModification.setProperty("previousinstance", new CIMValue(prevCls, new CIMDataType(CIMDataType.CLASS)));
    deliverEvent("", clsModification, cls, prevCls, candidates);
  }


}
