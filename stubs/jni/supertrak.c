/*
 * Stand-in for the SuperTrakJNI library: the natives the SuperTrak and SuperSwap classes call,
 * answered from the simulated controller set in raidsim.c (one adapter, id 0). Only the natives
 * the Java code calls are here.
 */
#include "raidsim.h"

const int sim_product = 2;

#define CT LOCKED; Ctrl *C = sim_ctrl(0)
#define ARR(a, def) CT; Array *A = sim_array(C, a); if (!A) return def
#define DSK(d, def) CT; Disk *D = sim_disk(C, d); if (!D) return def
#define ENC(i, def) CT; Encl *N = i >= 0 && i < C->nenc ? &C->e[i] : NULL; if (!N) return def
#define NOP(cls) J(void, cls##_raInitialize)(E) { LOCKED; sim_nctrl(); } J(void, cls##_raTerminate)(E) { }
#define FLAG(get, set, f) \
	J(jboolean, SuperTrakRaidController_##get)(E) { CT; return C->f != 0; } \
	J(jint, SuperTrakRaidController_##set)(E, jboolean v) { CT; C->f = v; return RA_OK; }
#define AFLAG(get, set, f) \
	J(jboolean, SuperTrak_1Array_##get)(E, jint a) { ARR(a, 0); return A->f != 0; } \
	J(jint, SuperTrak_1Array_##set)(E, jint a, jboolean v) { ARR(a, RA_EINVAL); A->f = v; return RA_OK; }
#define AINT(m, expr) J(jint, SuperTrak_1Array_##m)(E, jint a) { ARR(a, -1); return expr; }
#define DINT(m, expr) J(jint, SuperTrak_1DiskDrive_##m)(E, jint d) { DSK(d, -1); return expr; }

NOP(SuperSwap_1DiskEnclosure_1Provider)
NOP(SuperTrakRaidControllerProvider)
NOP(SuperTrak_1DiskDrive_1Provider)
J(void, SuperTrak_1Array_1Provider_raInitialize)(JNIEnv *env, jclass k) { LOCKED; sim_nctrl(); }
J(void, SuperTrak_1Array_1Provider_raTerminate)(E) { }

/* controller */
J(jint, SuperTrakRaidController_raCreateArray)(E, jstring name, jint mode, jintArray ids, jint stripe)
{
	int d[MAXID], n = sim_getints(env, ids, d, MAXID), r;
	const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	CT;
	r = sim_create(C, s, mode, d, n, stripe);
	if (s)
		(*env)->ReleaseStringUTFChars(env, name, s);
	return r;
}
J(jint, SuperTrakRaidController_raSuperTrakDeleteArray)(E, jint a) { CT; return sim_delete(C, a); }
J(jint, SuperTrakRaidController_raGetChannelsPerAdapter)(E) { CT; return C->ndisk; }
J(jbyte, SuperTrakRaidController_raGetAutoFlushFreq)(E) { CT; return C->flush; }
J(jint, SuperTrakRaidController_raSetAutoFlushFreq)(E, jbyte v) { CT; C->flush = v; return RA_OK; }
CTRL_FLAGS(FLAG)
J(jintArray, SuperTrakRaidController_raGetNumberOfAdapters)(E) { int z = 0; return sim_ints(env, &z, 1); }
J(jintArray, SuperTrakRaidController_raGetTotalDisks)(E, jint ad)
{
	int v[MAXID], n;
	CT;
	n = sim_disks(C, v);
	return ad ? NULL : sim_ints(env, v, n);
}
J(jintArray, SuperTrakRaidController_raGetTotalEnclosures)(E, jint ad)
{
	int v[] = { 0, 1, 2, 3 };
	CT;
	return ad ? NULL : sim_ints(env, v, C->nenc);
}
J(jintArray, SuperTrakRaidController_raGetTotalArrays)(E, jint ad)
{
	int v[MAXID], n;
	CT;
	n = sim_arrays(C, v);
	return ad ? NULL : sim_ints(env, v, n);
}
J(jobjectArray, SuperTrakRunnableThread_raGetEvent)(E)
{
	CT;
	return sim_events(env, C, "com/alderia/cimProvider/SuperTrakEventObject");
}

/* arrays */
J(jintArray, SuperTrak_1Array_raEnumerateAllArrays)(E)
{
	int v[MAXID], n;
	CT;
	n = sim_arrays(C, v);
	return sim_ints(env, v, n);
}
J(jintArray, SuperTrak_1Array_raEnumerateDisksInArray)(E, jint a) { ARR(a, NULL); return sim_ints(env, A->disk, A->n); }
J(jint, SuperTrak_1Array_raArraySynchronize)(E, jint a, jint mode)
{
	ARR(a, RA_EINVAL);
	return sim_redundant(A->mode) ? sim_start(C, A, ACT_SYNC, -1) : RA_EINVAL;
}
J(jint, SuperTrak_1Array_raArrayRebuild)(E, jint a, jint d, jint mode)
{
	int i;
	ARR(a, RA_EINVAL);
	for (i = 0; i < A->n && A->disk[i] != d; i++)
		;
	return i < A->n && sim_redundant(A->mode) ? sim_start(C, A, ACT_REBUILD, d) : RA_EINVAL;
}
J(jstring, SuperTrak_1Array_raGetArrayName)(E, jint a) { ARR(a, NULL); return sim_str(env, A->name); }
AINT(raGetActivityStatus, A->act)
AINT(raGetFunctionalStatus, A->func)
AINT(raGetPercentComplete, sim_percent(C, A))
AINT(raGetStripeBlockSize, A->stripe)
AINT(raGetRaidMode, A->mode)
J(jlong, SuperTrak_1Array_raGetArraySize)(E, jint a) { ARR(a, 0); return A->size; }
AFLAG(raGetCacheWriteBackPolicy, raSetCacheWriteBackPolicy, wb)
AFLAG(raGetSeqRandomAccessDetection, raSetSeqRandomAccessDetection, seq)

/* disks */
DISK_INTS(DINT)
J(jlong, SuperTrak_1DiskDrive_raGetLogicalBlockAddress)(E, jint d) { DSK(d, 0); return D->blocks; }
J(jstring, SuperTrak_1DiskDrive_raGetDiskName)(E, jint d) { DSK(d, NULL); return sim_str(env, D->name); }
J(jintArray, SuperTrak_1DiskDrive_raEnumerateAllDisks)(E)
{
	int v[MAXID], n;
	CT;
	n = sim_disks(C, v);
	return sim_ints(env, v, n);
}

/* SuperSwap bays: enclosure i holds disk i */
J(jint, SuperSwap_1DiskEnclosure_raGetEnclosureType)(E, jint d) { ENC(d, 0); return N->type; }
J(jint, SuperSwap_1DiskEnclosure_raGetFiveVolts)(E, jint i) { ENC(i, 0); return N->mv5; }
J(jint, SuperSwap_1DiskEnclosure_raGetTwelveVolts)(E, jint i) { ENC(i, 0); return N->mv12; }
J(jfloat, SuperSwap_1DiskEnclosure_raGetTemperature)(E, jint i) { ENC(i, 0); return N->temp[0]; }
J(jint, SuperSwap_1DiskEnclosure_raGetFanSpeed)(E, jint i) { ENC(i, 0); return C->rpm[i]; }
J(jintArray, SuperSwap_1DiskEnclosure_raGetAllEnclosures)(E)
{
	int v[] = { 0, 1, 2, 3 };
	CT;
	return sim_ints(env, v, C->nenc);
}
