/*
 * Stand-in for the RAID controllers: a simulated controller set kept in memory, shared by the
 * SuperTrakJNI and UltraTrakJNI stand-in libraries (each library holds its own set).
 * No hardware is touched. Sizes are in MB, stripe sizes in KB.
 */
#ifndef RAIDSIM_H
#define RAIDSIM_H

#include <jni.h>
#include <pthread.h>

#define MAXC 4		/* controllers */
#define MAXID 16	/* arrays, disks per controller (Java packs ids as ctrl*16+id) */
#define MAXL 16		/* stored int lists (LUN maps, TIDs, IP) */
#define MAXEV 64

/* codes returned by the methods that change the state */
#define RA_OK 0
#define RA_EINVAL 1	/* no such array/disk or bad parameter */
#define RA_EBUSY 2	/* disk in use or array busy */
#define RA_EFULL 3	/* no free array slot */

/* activity codes, as the providers read them */
enum { ACT_IDLE, ACT_REBUILD, ACT_REBUILD2, ACT_SYNC, ACT_EXPAND, ACT_CONVERT, ACT_INIT };
/* disk assignment */
enum { DISK_FREE, DISK_MEMBER, DISK_SPARE };
/* event kinds: the item types the Java pollers sort events into */
enum { EV_DISK, EV_ARRAY, EV_ENCL, EV_CTRL };

typedef struct {
	int used, mode, stripe, n, disk[MAXID];
	char name[33];
	long long size;
	int func, act, pct, shown100;
	long long t0;
	int wb, seq, smart, hdwc, flush, autoreb, hsp, hsch, prio[4], nlun, lun[MAXL];
} Array;

typedef struct {
	int blocks, cyl, heads, sect, timing, func, assign, maint, smart, chan, retry, spare_for;
	char name[41], sn[21], fw[9];
	unsigned io[4];
} Disk;

typedef struct {
	int type, mv5, mv12, nfan, fan[4], ndisk, disk[MAXID];
	float temp[3];
} Encl;

typedef struct {
	int kind, type, id, array, disk;
	char desc[96];
} Event;

typedef struct {
	int hw, ndisk, nenc, nfan, rpm[8];
	char name[33], sn[21];
	Disk d[MAXID];
	Encl e[4];
	Array a[MAXID];
	int rebuildPrio, flush, smart, hdwc, wb, buzz, gb, init, createOpt, hotswap[2];
	int ntid[2], tid[2][MAXL], nsafte, safte[MAXL], nip, ip[MAXL];
	int volts[3], temps[6];
	long long rebootUntil;
	unsigned scsiio[2][4];
	Event ev[MAXEV];
	int nev;
} Ctrl;

extern const int sim_product;	/* 1 UltraTrak, 2 SuperTrak: set by the library */
extern pthread_mutex_t sim_mu;
void sim_unlock(pthread_mutex_t **m);
pthread_mutex_t *sim_lock(void);
/* holds the simulation lock until the end of the enclosing block */
#define LOCKED pthread_mutex_t *sim_lk __attribute__((cleanup(sim_unlock))) = sim_lock()

long long sim_now(void);
int sim_nctrl(void);
Ctrl *sim_ctrl(int c);
Array *sim_array(Ctrl *c, int id);
Disk *sim_disk(Ctrl *c, int id);
int sim_arrays(Ctrl *c, int *out);
int sim_disks(Ctrl *c, int *out);
int sim_create(Ctrl *c, const char *name, int mode, const int *disk, int n, int stripe);
int sim_delete(Ctrl *c, int id);
int sim_start(Ctrl *c, Array *a, int act, int disk);
int sim_percent(Ctrl *c, Array *a);
int sim_redundant(int mode);
int sim_modeok(int mode, int n);
long long sim_size(Ctrl *c, int mode, const int *disk, int n);
/* queues an event; st and ut are the SuperTrak and UltraTrak event codes */
void sim_event(Ctrl *c, int kind, int st, int ut, int id, int array, int disk, const char *desc);
void sim_io(unsigned *io);

/* JNI helpers */
jobjectArray sim_events(JNIEnv *env, Ctrl *c, const char *cls);
jintArray sim_ints(JNIEnv *env, const int *v, int n);
int sim_getints(JNIEnv *env, jintArray a, int *out, int max);
jstring sim_str(JNIEnv *env, const char *s);
#define J(ret, m) JNIEXPORT ret JNICALL Java_com_alderia_cimProvider_##m
#define E JNIEnv *env, jobject self
/* the controller settings both libraries keep alike, for a FLAG(getter, setter, field) macro */
#define CTRL_FLAGS(X) X(raGetRebuildPriority, raSetRebuildPriority, rebuildPrio) \
	X(raGetSmartCheckEnable, raSetSmartCheckEnable, smart) \
	X(raGetHardDiskWriteCache, raSetHardDiskWriteCache, hdwc) X(raGetBuzzCtrlStatus, raSetBuzzCtrlStatus, buzz) \
	X(raGetGBBoundaryEnabled, raSetGBBoundaryEnabled, gb) \
	X(raGetCreateArrayInitializeEnabled, raSetCreateArrayInitializeEnabled, init)
/* the disk queries both libraries answer alike, for a DINT(name, expression) macro */
#define DISK_INTS(X) X(raGetDiskSize, D->blocks / 2048) X(raGetDiskTiming, D->timing) \
	X(raGetDiskBlocks, D->blocks) X(raGetDiskBlockSize, 512) X(raGetCylinders, D->cyl) \
	X(raGetHeads, D->heads) X(raGetSectors, D->sect) X(raGetDiskFunctionalStatus, D->func) \
	X(raGetDiskAssignmentStatus, D->assign) X(raGetDiskMaintenanceStatus, D->maint) \
	X(raGetDiskSMARTStatus, D->smart) X(raGetChannelNumber, D->chan)

#endif
