/*
 * Stand-in for the UltraTrakJNI library: the natives the UltraTrak classes call, answered from
 * the simulated controller set in raidsim.c (controller 0 an UltraTrak RM8000, controller 1 a
 * VTrak 15200). Only the natives the Java code calls are here. Reboot takes the controller
 * away for REBOOT ms: raConnect fails meanwhile, and the serial connection event class is told
 * of the loss and of the return.
 */
#include <string.h>
#include "raidsim.h"

const int sim_product = 1;

#define REBOOT 5000
#define CT(c, def) LOCKED; Ctrl *C = sim_ctrl(c); if (!C) return def
#define ARR(a, c, def) CT(c, def); Array *A = sim_array(C, a); if (!A) return def
#define DSK(d, c, def) CT(c, def); Disk *D = sim_disk(C, d); if (!D) return def
#define ENC(i, c, def) CT(c, def); Encl *N = i >= 0 && i < C->nenc ? &C->e[i] : NULL; if (!N) return def
#define NOP(cls) J(void, cls##_raInitialize)(E) { LOCKED; sim_nctrl(); } J(void, cls##_raTerminate)(E) { }
#define CFLAG(get, set, f) \
	J(jboolean, UltraTrakRaidController_##get)(E, jchar c) { CT(c, 0); return C->f != 0; } \
	J(jint, UltraTrakRaidController_##set)(E, jboolean v, jchar c) { CT(c, RA_EINVAL); C->f = v; return RA_OK; }
#define CINT(m, expr) J(jint, UltraTrakRaidController_##m)(E, jchar c) { CT(c, -1); return expr; }
#define CSTR(m, fmt, arg) J(jstring, UltraTrakRaidController_##m)(E, jchar c) \
	{ char b[40]; CT(c, NULL); snprintf(b, sizeof b, fmt, arg); return sim_str(env, b); }
#define AFLAG(get, set, f) \
	J(jboolean, UltraTrak_1Array_##get)(E, jint a, jchar c) { ARR(a, c, 0); return A->f != 0; } \
	J(jint, UltraTrak_1Array_##set)(E, jint a, jboolean v, jchar c) { ARR(a, c, RA_EINVAL); A->f = v; return RA_OK; }
#define AINT(m, expr) J(jint, UltraTrak_1Array_##m)(E, jint a, jchar c) { ARR(a, c, -1); return expr; }
#define DINT(m, expr) J(jint, UltraTrak_1DiskDrive_##m)(E, jint d, jchar c) { DSK(d, c, -1); return expr; }
#define DSTR(m, f) J(jstring, UltraTrak_1DiskDrive_##m)(E, jint d, jchar c) { DSK(d, c, NULL); return sim_str(env, D->f); }
#define EINT(m, expr) J(jint, UltraTrak_1DiskEnclosure_##m)(E, jint i, jchar c) { ENC(i, c, 0); return expr; }
#define ETEMP(m, k) J(jfloat, UltraTrak_1DiskEnclosure_##m)(E, jint i, jchar c) { ENC(i, c, 0); return N->temp[k]; }

/* stores a list sent by the providers, up to its 255 terminator */
static int upto255(JNIEnv *env, jintArray a, int *out)
{
	int n = sim_getints(env, a, out, MAXL), i;
	for (i = 0; i < n && out[i] != 255; i++)
		;
	return i;
}

/* calls NotifyConnectionLost/Connected on a new UltraSerialConnectionEvent */
static void notify(JNIEnv *env, const char *m)
{
	jclass k = (*env)->FindClass(env, "com/alderia/cimProvider/UltraSerialConnectionEvent");
	jobject o;
	if (k && (o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"))))
		(*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, k, m, "()V"));
	(*env)->ExceptionClear(env);
}

NOP(UltraTrakRaidControllerProvider)
NOP(UltraTrak_1DiskDrive_1Provider)
NOP(UltraTrak_1DiskEnclosure_1Provider)
J(void, UltraTrak_1Array_1Provider_raInitialize)(JNIEnv *env, jclass k) { LOCKED; sim_nctrl(); }
J(void, UltraTrak_1Array_1Provider_raTerminate)(E) { }
J(jint, UltraTrakRaidControllerProvider_raConnect)(JNIEnv *env, jclass k)
{
	int i, back = 0;
	{
		LOCKED;
		for (i = 0; i < sim_nctrl(); i++) {
			Ctrl *C = sim_ctrl(i);
			if (C->rebootUntil && sim_now() < C->rebootUntil)
				return 1;
			if (C->rebootUntil)
				back = 1, C->rebootUntil = 0;
		}
	}
	if (back)
		notify(env, "NotifyConnectionConnected");
	return 0;
}
J(jobjectArray, UltraTrakRunnableThread_raGetEvent)(E, jchar c)
{
	CT(c, NULL);
	return sim_events(env, C, "com/alderia/cimProvider/UltraTrakEventObject");
}

/* controller */
J(jint, UltraTrakRaidController_raCreateArray)(E, jstring name, jint mode, jintArray ids, jint stripe, jchar c)
{
	int d[MAXID], n = sim_getints(env, ids, d, MAXID), r;
	const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	{
		CT(c, RA_EINVAL);
		r = sim_create(C, s, mode, d, n, stripe);
	}
	if (s)
		(*env)->ReleaseStringUTFChars(env, name, s);
	return r;
}
J(jint, UltraTrakRaidController_raDeleteArray)(E, jint a, jchar c) { CT(c, RA_EINVAL); return sim_delete(C, a); }
J(jint, UltraTrakRaidController_raGetNumberOfAdapters)(E) { LOCKED; return sim_nctrl(); }
CINT(raGetChannelsPerAdapter, C->ndisk)
CINT(raGetHardwareType, C->hw)
CINT(raGetIDEDriverMemorySize, 256)
CINT(raGetRaidDriverMemorySize, 512)
CINT(raGetSCSIDriverMemorySize, 128)
J(jlong, UltraTrakRaidController_raGetMemorySize)(E, jchar c) { CT(c, 0); return 128; }
CSTR(raGetIDEDriver, "1.%d.0.12", C->hw)
CSTR(raGetIDEDriverDate, "2004/0%d/15", C->hw - 3)
CSTR(raGetRaidDriver, "2.%d.1.30", C->hw)
CSTR(raGetRaidDriverDate, "2004/0%d/20", C->hw - 3)
CSTR(raGetSCSIDriver, "1.%d.2.5", C->hw)
CSTR(raGetSCSIDriverDate, "2004/0%d/25", C->hw - 3)
CSTR(raGetMemoryType, "%s", "SDRAM ECC")
CSTR(raGetControllerName, "%s", C->name)
CSTR(raGetControllerSerialNumber, "%s", C->sn)
J(void, UltraTrakRaidController_raSCSIBusScan)(E) { }
J(void, UltraTrakRaidController_raSetCurASPIDev)(E, jchar c) { }
J(jbyte, UltraTrakRaidController_raGetAutoFlushFreq)(E, jchar c) { CT(c, 0); return C->flush; }
J(jint, UltraTrakRaidController_raSetAutoFlushFreq)(E, jbyte v, jchar c) { CT(c, RA_EINVAL); C->flush = v; return RA_OK; }
CTRL_FLAGS(CFLAG)
CFLAG(raGetCacheWriteBackPolicy, raSetCacheWriteBackPolicy, wb)
J(jint, UltraTrakRaidController_raReboot)(E, jchar c)
{
	{
		CT(c, RA_EINVAL);
		C->rebootUntil = sim_now() + REBOOT;
		sim_event(C, EV_CTRL, 0, 0x70000, c, -1, -1, "Controller rebooting");
	}
	notify(env, "NotifyConnectionLost");
	return RA_OK;
}
J(jintArray, UltraTrakRaidController_raGetTotalDisks)(E, jchar c)
{
	int v[MAXID];
	CT(c, NULL);
	return sim_ints(env, v, sim_disks(C, v));
}
J(jintArray, UltraTrakRaidController_raGetTotalEnclosures)(E, jchar c)
{
	int v[] = { 0, 1, 2, 3 };
	CT(c, NULL);
	return sim_ints(env, v, C->nenc);
}
J(jintArray, UltraTrakRaidController_raGetTotalArrays)(E, jchar c)
{
	int v[MAXID];
	CT(c, NULL);
	return sim_ints(env, v, sim_arrays(C, v));
}
J(jint, UltraTrakRaidController_raSetControllerName)(E, jstring name, jchar c)
{
	const char *s;
	CT(c, RA_EINVAL);
	if (!name)
		return RA_EINVAL;
	s = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(C->name, sizeof C->name, "%s", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	return RA_OK;
}
J(jint, UltraTrakRaidController_raSetCreateArrayOption)(E, jint i1, jint opt, jchar c) { CT(c, RA_EINVAL); C->createOpt = opt; return RA_OK; }
J(jint, UltraTrakRaidController_raSetChannelHotSwapPolicy)(E, jint ch, jint p, jchar c)
{
	CT(c, RA_EINVAL);
	if (ch < 0 || ch > 1)
		return RA_EINVAL;
	C->hotswap[ch] = p;
	return RA_OK;
}
J(jboolean, UltraTrakRaidController_raGetChannelHotSwapPolicy)(E, jint ch, jchar c) { CT(c, 0); return ch >= 0 && ch < 2 && C->hotswap[ch]; }
J(jintArray, UltraTrakRaidController_raGetSCSITIDforSCSIChannel)(E, jchar ch, jchar c) { CT(c, NULL); return ch < 2 ? sim_ints(env, C->tid[ch], C->ntid[ch]) : NULL; }
J(jint, UltraTrakRaidController_raSetSCSITIDforSCSIChannel)(E, jchar ch, jintArray t, jchar c)
{
	CT(c, RA_EINVAL);
	if (ch > 1)
		return RA_EINVAL;
	C->ntid[ch] = upto255(env, t, C->tid[ch]);
	return RA_OK;
}
J(jintArray, UltraTrakRaidController_raEnumerateFreeSCSITargetIDs)(E, jchar ch, jchar c)
{
	int v[16], n = 0, t, k, used;
	CT(c, NULL);
	for (t = 0; ch < 2 && t < 16; t++) {
		for (used = t == 7, k = 0; k < C->ntid[ch]; k++)
			used |= C->tid[ch][k] == t;
		if (!used)
			v[n++] = t;
	}
	return sim_ints(env, v, n);
}
/* LUN map entries are lun << 16 | tid << 8 | channel */
J(jintArray, UltraTrakRaidController_raEnumerateFreeSCSILUNs)(E, jchar tid, jchar c)
{
	int v[8], n = 0, l, a, k, used;
	CT(c, NULL);
	for (l = 0; l < 8; l++) {
		for (used = 0, k = 0; k < C->nsafte; k++)
			used |= (C->safte[k] >> 16 & 0xFF) == l;
		for (a = 0; a < MAXID; a++)
			for (k = 0; C->a[a].used && k < C->a[a].nlun; k++)
				used |= (C->a[a].lun[k] >> 16 & 0xFF) == l;
		if (!used)
			v[n++] = l;
	}
	return sim_ints(env, v, n);
}
/* the dedicated spare disks, or with map the entries array << 16 | spare disk */
static jintArray spares(JNIEnv *env, int c, int map)
{
	int v[MAXID], n = 0, i;
	CT(c, NULL);
	for (i = 0; i < C->ndisk; i++)
		if (C->d[i].assign == DISK_SPARE && (!map || C->d[i].spare_for >= 0))
			v[n++] = map ? C->d[i].spare_for << 16 | i : i;
	return sim_ints(env, v, n);
}
J(jintArray, UltraTrakRaidController_raEnumerateDedicatedSpareDisks)(E, jchar c) { return spares(env, c, 0); }
/* the argument is the controller */
J(jintArray, UltraTrakRaidController_raGetArrayDiskSpareMapping)(E, jchar c) { return spares(env, c, 1); }
J(jintArray, UltraTrakRaidController_raGetIPAddrOrMask)(E, jchar c) { CT(c, NULL); return sim_ints(env, C->ip, C->nip); }
J(jint, UltraTrakRaidController_raSetIPAddrOrMask)(E, jintArray m, jchar c)
{
	CT(c, RA_EINVAL);
	if (!m)
		return RA_EINVAL;
	C->nip = sim_getints(env, m, C->ip, MAXL);
	return RA_OK;
}
J(jint, UltraTrakRaidController_raSetSCSILUNforSAFTE)(E, jintArray m, jchar c) { CT(c, RA_EINVAL); C->nsafte = upto255(env, m, C->safte); return RA_OK; }
J(jintArray, UltraTrakRaidController_raGetSCSI_1IO_1Statastics)(E, jint ch, jchar c)
{
	CT(c, NULL);
	if (ch < 0 || ch > 1)
		return NULL;
	sim_io(C->scsiio[ch]);
	return sim_ints(env, (int *)C->scsiio[ch], 4);
}

/* arrays; the id 0xFF names the SAFTE LUN map */
J(jintArray, UltraTrak_1Array_raEnumerateAllArrays)(E, jchar c)
{
	int v[MAXID];
	CT(c, NULL);
	return sim_ints(env, v, sim_arrays(C, v));
}
J(jintArray, UltraTrak_1Array_raEnumerateDisksInArray)(E, jint a, jchar c) { ARR(a, c, NULL); return sim_ints(env, A->disk, A->n); }
J(jint, UltraTrak_1Array_raArraySynchronize)(E, jint a, jint x, jchar c)
{
	ARR(a, c, RA_EINVAL);
	return sim_redundant(A->mode) ? sim_start(C, A, ACT_SYNC, -1) : RA_EINVAL;
}
J(jint, UltraTrak_1Array_raArrayRebuild)(E, jint a, jint d, jint p, jchar c)
{
	int i;
	ARR(a, c, RA_EINVAL);
	for (i = 0; i < A->n && A->disk[i] != d; i++)
		;
	return i < A->n && sim_redundant(A->mode) ? sim_start(C, A, ACT_REBUILD, d) : RA_EINVAL;
}
/* adds the free disks among ids to the array, then starts act under the new RAID mode */
static int grow(Ctrl *C, Array *A, JNIEnv *env, jintArray ids, int mode, int act)
{
	int d[MAXID], n = sim_getints(env, ids, d, MAXID), m = A->n, i, k;
	if (A->act)
		return RA_EBUSY;
	for (i = 0; i < n; i++) {
		for (k = 0; k < A->n && A->disk[k] != d[i]; k++)
			;
		if (k < A->n)
			continue;
		if (!sim_disk(C, d[i]) || m == MAXID)
			return RA_EINVAL;
		if (C->d[d[i]].assign != DISK_FREE)
			return RA_EBUSY;
		A->disk[m++] = d[i];
	}
	if (!sim_modeok(mode, m) || (act == ACT_EXPAND && (m == A->n || mode == 1 || mode == 8)))
		return RA_EINVAL;
	for (i = A->n; i < m; i++)
		C->d[A->disk[i]].assign = DISK_MEMBER;
	A->n = m;
	A->mode = mode;
	return sim_start(C, A, act, -1);
}
J(jint, UltraTrak_1Array_raArrayExpansion)(E, jint a, jintArray ids, jchar c) { ARR(a, c, RA_EINVAL); return grow(C, A, env, ids, A->mode, ACT_EXPAND); }
J(jint, UltraTrak_1Array_raArrayConversion)(E, jint a, jintArray ids, jint mode, jchar c) { ARR(a, c, RA_EINVAL); return grow(C, A, env, ids, mode, ACT_CONVERT); }
J(jint, UltraTrak_1Array_raStopArraySync)(E, jint a, jchar c)
{
	char buf[64];
	ARR(a, c, RA_EINVAL);
	if (A->act != ACT_SYNC)
		return RA_EINVAL;
	A->act = ACT_IDLE; A->pct = 0; A->shown100 = 0;
	for (int i = 0; i < A->n; i++)
		C->d[A->disk[i]].maint = 0;
	snprintf(buf, sizeof buf, "Synchronization of array %d stopped", a);
	sim_event(C, EV_ARRAY, 0, 0xC0002, a, a, -1, buf);
	return RA_OK;
}
J(jstring, UltraTrak_1Array_raGetArrayName)(E, jint a, jchar c) { ARR(a, c, NULL); return sim_str(env, A->name); }
AINT(raGetActivityStatus, A->act)
AINT(raGetFunctionalStatus, A->func)
AINT(raGetPercentComplete, sim_percent(C, A))
AINT(raGetStripeBlockSize, A->stripe)
AINT(raGetRaidMode, A->mode)
AINT(raGetAutoRebuild, A->autoreb)
AINT(raGetHotSparePolicy, A->hsp)
AINT(raGetHotSpareChannelID, A->hsch)
J(jlong, UltraTrak_1Array_raGetArraySize)(E, jint a, jchar c) { ARR(a, c, 0); return A->size; }
J(jint, UltraTrak_1Array_raSetAutoRebuild)(E, jint a, jint v, jchar c) { ARR(a, c, RA_EINVAL); A->autoreb = v; return RA_OK; }
/* a policy other than 0 makes the free disk ch the array's dedicated spare; 0 releases it */
J(jint, UltraTrak_1Array_raSetHotSparePolicy)(E, jint a, jint p, jint ch, jchar c)
{
	Disk *D;
	int i;
	ARR(a, c, RA_EINVAL);
	D = sim_disk(C, ch);
	if (p && (!D || (D->assign != DISK_FREE && D->spare_for != a)))
		return D ? RA_EBUSY : RA_EINVAL;
	for (i = 0; i < C->ndisk; i++)
		if (C->d[i].assign == DISK_SPARE && C->d[i].spare_for == a)
			C->d[i].assign = DISK_FREE, C->d[i].spare_for = -1;
	if (p)
		D->assign = DISK_SPARE, D->spare_for = a;
	A->hsp = p;
	A->hsch = p ? ch : -1;
	return RA_OK;
}
J(jint, UltraTrak_1Array_raSetRebuildSynchronizeConversionPriority)(E, jint a, jint p, jint kind, jchar c)
{
	ARR(a, c, RA_EINVAL);
	if (kind < 0 || kind > 3)
		return RA_EINVAL;
	A->prio[kind] = p;
	return RA_OK;
}
J(jint, UltraTrak_1Array_raGetRebuildSynchronizeConversionPriority)(E, jint a, jint kind, jchar c)
{
	ARR(a, c, -1);
	return kind >= 0 && kind < 4 ? A->prio[kind] : -1;
}
AFLAG(raGetSmartCheckEnable, raSetSmartCheckEnable, smart)
AFLAG(raGetHardDiskWriteCache, raSetHardDiskWriteCache, hdwc)
AFLAG(raGetCacheWriteBackPolicy, raSetCacheWriteBackPolicy, wb)
J(jbyte, UltraTrak_1Array_raGetAutoFlushFreq)(E, jint a, jchar c) { ARR(a, c, 0); return A->flush; }
J(jint, UltraTrak_1Array_raSetAutoFlushFreq)(E, jint a, jbyte v, jchar c) { ARR(a, c, RA_EINVAL); A->flush = v; return RA_OK; }
J(jintArray, UltraTrak_1Array_raGetSCSILUNforArray)(E, jint a, jchar c)
{
	if (a == 0xFF) {
		CT(c, NULL);
		return sim_ints(env, C->safte, C->nsafte);
	} else {
		ARR(a, c, NULL);
		return sim_ints(env, A->lun, A->nlun);
	}
}
J(jint, UltraTrak_1Array_raSetSCSILUNforArray)(E, jint a, jintArray m, jchar c)
{
	if (a == 0xFF) {
		CT(c, RA_EINVAL);
		C->nsafte = upto255(env, m, C->safte);
	} else {
		ARR(a, c, RA_EINVAL);
		A->nlun = upto255(env, m, A->lun);
	}
	return RA_OK;
}

/* disks */
DISK_INTS(DINT)
DINT(raGetNumberOfRetry, D->retry)
DSTR(raGetDiskName, name)
DSTR(raGetDiskSN, sn)
DSTR(raGetDiskFMVer, fw)
J(jlong, UltraTrak_1DiskDrive_raGetLogicalBlockAddress)(E, jint d, jchar c) { DSK(d, c, 0); return D->blocks; }
J(jintArray, UltraTrak_1DiskDrive_raEnumerateAllDisks)(E, jchar c)
{
	int v[MAXID];
	CT(c, NULL);
	return sim_ints(env, v, sim_disks(C, v));
}
J(jint, UltraTrak_1DiskDrive_raSetNumberOfRetry)(E, jint d, jint n, jchar c) { DSK(d, c, RA_EINVAL); D->retry = n; return RA_OK; }
/* wiping is refused on a disk that belongs to an array */
static int wipe(Ctrl *C, Disk *D, int d, const char *what)
{
	char buf[64];
	if (D->assign != DISK_FREE)
		return RA_EBUSY;
	snprintf(buf, sizeof buf, "%s sector of disk %d wiped", what, d);
	sim_event(C, EV_DISK, 0, 0xD0000, d, -1, d, buf);
	return RA_OK;
}
J(jint, UltraTrak_1DiskDrive_raWipeoutBootSector)(E, jint d, jchar c) { DSK(d, c, RA_EINVAL); return wipe(C, D, d, "Boot"); }
J(jint, UltraTrak_1DiskDrive_raWipeoutReserveSector)(E, jint d, jchar c) { DSK(d, c, RA_EINVAL); return wipe(C, D, d, "Reserve"); }
J(jintArray, UltraTrak_1DiskDrive_raGetDisk_1IO_1Statastics)(E, jint d, jchar c)
{
	DSK(d, c, NULL);
	sim_io(D->io);
	return sim_ints(env, (int *)D->io, 4);
}

/* enclosures, fans, battery */
J(jint, UltraTrak_1DiskEnclosure_raGetAllEnclosures)(E, jchar c) { CT(c, 0); return C->nenc; }
J(jint, UltraTrak_1DiskEnclosure_raGetTotalFans)(E, jchar c) { CT(c, 0); return C->nfan; }
EINT(raGetFiveVolts, N->mv5)
EINT(raGetTwelveVolts, N->mv12)
ETEMP(raGetTemperature1, 0)
ETEMP(raGetTemperature2, 1)
ETEMP(raGetTemperature3, 2)
J(jint, UltraTrak_1DiskEnclosure_raGetFanSpeed)(E, jint f, jchar c) { CT(c, 0); return f >= 0 && f < C->nfan ? C->rpm[f] : 0; }
J(jintArray, UltraTrak_1DiskEnclosure_raGetDisks)(E, jint i, jchar c) { ENC(i, c, NULL); return sim_ints(env, N->disk, N->ndisk); }
J(jintArray, UltraTrak_1DiskEnclosure_raGetFans)(E, jint i, jchar c) { ENC(i, c, NULL); return sim_ints(env, N->fan, N->nfan); }
J(jint, UltraTrak_1DiskEnclosure_raGetBatteryCapacity)(E, jchar c) { CT(c, 0); return 95; }
J(jstring, UltraTrak_1DiskEnclosure_raGetBatterySerialNumber)(E, jchar c) { CT(c, NULL); return sim_str(env, "SIMBAT0001"); }
J(jintArray, UltraTrak_1DiskEnclosure_raGetSONOMAEnclosureVoltages)(E, jchar c) { CT(c, NULL); return sim_ints(env, C->volts, 3); }
J(jintArray, UltraTrak_1DiskEnclosure_raGetSONOMAEnclosureTemperatures)(E, jchar c) { CT(c, NULL); return sim_ints(env, C->temps, 6); }
J(jintArray, UltraTrak_1DiskEnclosure_raGetSONOMAEnclosureFansRPM)(E, jchar c) { CT(c, NULL); return sim_ints(env, C->rpm, C->nfan); }
J(jobject, UltraTrak_1DiskEnclosure_raGetSONOMAEnclosureBattery)(E, jchar c)
{
	jclass k = (*env)->FindClass(env, "com/alderia/cimProvider/SONOMABattery");
	jobject o;
	jshortArray st;
	jshort ok = 0;
	if (!k)
		return NULL;
	o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
	st = (*env)->NewShortArray(env, 1);
	(*env)->SetShortArrayRegion(env, st, 0, 1, &ok);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "battery_cnt", "I"), 1);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, k, "battery_op_status", "[S"), st);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_voltage", "C"), 8200);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_cyclecount", "C"), 12);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_RemainingCapacity", "C"), 95);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_temperature", "C"), 30);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_current", "C"), 0);
	(*env)->SetCharField(env, o, (*env)->GetFieldID(env, k, "battery_gg_bit_status", "C"), 0);
	return o;
}
