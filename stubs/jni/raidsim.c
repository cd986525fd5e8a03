/*
 * Stand-in for the RAID controllers: the simulated controller set behind the SuperTrakJNI and
 * UltraTrakJNI stand-in libraries. It is compiled into each of them, so each library keeps its
 * own set in memory: SuperTrak one adapter with six disks, four SuperSwap bays and a mirror;
 * UltraTrak an RM8000 (eight disks, a RAID 5) and a VTrak 15200 (fifteen disks, a mirror, the
 * SONOMA sensors and battery). What a call sets, later calls read back. Background activities
 * (initialise, rebuild, synchronise, expand, convert) advance by STEP on every percent read and
 * by time (100% after DUR ms); the percent read after 100 ends the activity and reads 0, as the
 * pollers expect. An activity nobody polls ends after 2*DUR ms. Events queue per controller.
 */
#include <stdio.h>
#include <string.h>
#include <time.h>
#include "raidsim.h"

#define STEP 20
#define DUR 10000LL

pthread_mutex_t sim_mu = PTHREAD_MUTEX_INITIALIZER;
static Ctrl ctl[MAXC];
static int nctl = -1;

pthread_mutex_t *sim_lock(void) { pthread_mutex_lock(&sim_mu); return &sim_mu; }
void sim_unlock(pthread_mutex_t **m) { pthread_mutex_unlock(*m); }

long long sim_now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void add_disks(Ctrl *c, int n, int blocks, const char *model)
{
	int i;
	c->ndisk = n;
	for (i = 0; i < n; i++) {
		Disk *d = &c->d[i];
		d->blocks = blocks; d->cyl = 16383; d->heads = 16; d->sect = 63;
		d->timing = 8; d->chan = i; d->retry = 3; d->spare_for = -1;
		snprintf(d->name, sizeof d->name, "%s", model);
		snprintf(d->sn, sizeof d->sn, "SIM%u%02u%05u", (unsigned)(c - ctl) % 10, (unsigned)i % 100, (unsigned)blocks % 100000);
		snprintf(d->fw, sizeof d->fw, "1.0%d", i % 10);
	}
}

static void add_array(Ctrl *c, const char *name, int mode, const int *disk, int n)
{
	int save = c->init;
	c->init = 0;
	sim_create(c, name, mode, disk, n, 64);
	c->init = save;
	c->nev = 0;
}

static void setup(void)
{
	static const int m01[] = { 0, 1 }, r5[] = { 0, 1, 2, 3 };
	int i, k;
	Ctrl *c;

	memset(ctl, 0, sizeof ctl);
	nctl = sim_product == 2 ? 1 : 2;
	for (k = 0; k < nctl; k++) {
		c = &ctl[k];
		snprintf(c->name, sizeof c->name, "Controller%d", k);
		snprintf(c->sn, sizeof c->sn, "SIMCTRL%04d", k + 1);
		c->rebuildPrio = 1; c->flush = 5; c->smart = 1; c->hdwc = 1; c->wb = 1;
		c->buzz = 1; c->gb = 1; c->init = 1; c->hotswap[0] = c->hotswap[1] = 1;
		c->ntid[0] = 1; c->tid[0][0] = 0; c->ntid[1] = 1; c->tid[1][0] = 1;
		c->nip = 2; c->ip[0] = (int)0xC0A8010A; c->ip[1] = (int)0xFFFFFF00;
	}
	if (sim_product == 2) {
		c = &ctl[0];
		add_disks(c, 6, 156301488, "SIM ATA 80GB");
		c->nenc = 4;
		for (i = 0; i < 4; i++) {
			/* SuperSwap bay i holds disk i: volts in mV, temperature in half degrees C */
			c->e[i] = (Encl){ .type = 3, .mv5 = 5020, .mv12 = 12100, .temp = { 74 },
				.nfan = 1, .fan = { i }, .ndisk = 1, .disk = { i } };
			c->rpm[i] = 4200 + 30 * i;
		}
		add_array(c, "Array0", 1, m01, 2);
		return;
	}
	c = &ctl[0];
	c->hw = 7;
	add_disks(c, 8, 234441648, "SIM ATA 120GB");
	c->nenc = 1; c->nfan = 2; c->rpm[0] = 4500; c->rpm[1] = 4450;
	/* volts in hundredths, temperatures in degrees C */
	c->e[0] = (Encl){ .type = 4, .mv5 = 502, .mv12 = 1210, .temp = { 35, 36, 34 },
		.nfan = 2, .fan = { 0, 1 }, .ndisk = 8, .disk = { 0, 1, 2, 3, 4, 5, 6, 7 } };
	add_array(c, "Array0", 5, r5, 4);
	c = &ctl[1];
	c->hw = 10;
	add_disks(c, 15, 488397168, "SIM SATA 250GB");
	c->nenc = 1; c->nfan = 4;
	c->e[0] = (Encl){ .type = 4, .mv5 = 502, .mv12 = 1206, .temp = { 33, 34, 33 }, .nfan = 4,
		.fan = { 0, 1, 2, 3 }, .ndisk = 15, .disk = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 } };
	for (i = 0; i < 4; i++)
		c->rpm[i] = 5200 + 50 * i;
	c->volts[0] = 331; c->volts[1] = 502; c->volts[2] = 1206;
	for (i = 0; i < 6; i++)
		c->temps[i] = 3400 + 50 * i;
	add_array(c, "Mirror0", 1, m01, 2);
}

int sim_nctrl(void)
{
	if (nctl < 0)
		setup();
	return nctl;
}

Ctrl *sim_ctrl(int c)
{
	return c >= 0 && c < sim_nctrl() ? &ctl[c] : NULL;
}

Disk *sim_disk(Ctrl *c, int id)
{
	return c && id >= 0 && id < c->ndisk ? &c->d[id] : NULL;
}

static const char *actname[] = { "", "Rebuild", "Rebuild", "Synchronization", "Expansion",
	"Conversion", "Initialization" };
/* event codes per activity: SuperTrak start/end, UltraTrak start/end */
static const int actev[7][4] = { { 0 }, { 3, 4, 0x80000, 0x80001 }, { 3, 4, 0x80000, 0x80001 },
	{ 5, 6, 0xC0000, 0xC0001 }, { 7, 8, 0xF0000, 0xF0001 }, { 9, 10, 0xF0002, 0xF0003 },
	{ 11, 12, 0x120000, 0x120001 } };

static void finish(Ctrl *c, Array *a)
{
	char buf[96];
	int i, act = a->act, id = (int)(a - c->a);

	for (i = 0; i < a->n; i++)
		c->d[a->disk[i]].maint = 0;
	a->act = ACT_IDLE; a->pct = 0; a->shown100 = 0; a->func = 0;
	a->size = sim_size(c, a->mode, a->disk, a->n);
	snprintf(buf, sizeof buf, "%s of array %d completed", actname[act], id);
	sim_event(c, EV_ARRAY, actev[act][1], actev[act][3], id, id, -1, buf);
}

Array *sim_array(Ctrl *c, int id)
{
	Array *a;
	if (!c || id < 0 || id >= MAXID || !c->a[id].used)
		return NULL;
	a = &c->a[id];
	if (a->act && sim_now() - a->t0 >= 2 * DUR)
		finish(c, a);
	return a;
}

int sim_arrays(Ctrl *c, int *out)
{
	int i, n = 0;
	for (i = 0; i < MAXID; i++)
		if (sim_array(c, i))
			out[n++] = i;
	return n;
}

int sim_disks(Ctrl *c, int *out)
{
	int i;
	for (i = 0; i < c->ndisk; i++)
		out[i] = i;
	return c->ndisk;
}

int sim_redundant(int mode)
{
	return mode == 1 || mode == 2 || (mode >= 4 && mode <= 7);
}

long long sim_size(Ctrl *c, int mode, const int *disk, int n)
{
	long long min = -1, sum = 0, s;
	int i;
	for (i = 0; i < n; i++) {
		s = c->d[disk[i]].blocks / 2048;
		sum += s;
		if (min < 0 || s < min)
			min = s;
	}
	switch (mode) {
	case 0: return min * n;
	case 1: return min;
	case 2: return min * (n / 2);
	case 3: case 8: return sum;
	default: return min * (n - 1);
	}
}

/* whether n disks can make an array of the RAID mode */
int sim_modeok(int mode, int n)
{
	static const int minn[] = { 1, 2, 4, 1, 3, 3, 3, 3, 1 };
	return mode >= 0 && mode <= (sim_product == 2 ? 7 : 8) && n >= minn[mode] && n <= MAXID
		&& (mode != 1 || n == 2) && (mode != 2 || n % 2 == 0) && (mode != 8 || n == 1);
}

int sim_create(Ctrl *c, const char *name, int mode, const int *disk, int n, int stripe)
{
	char buf[96];
	int i, j, id;
	Array *a;

	if (!sim_modeok(mode, n))
		return RA_EINVAL;
	for (i = 0; i < n; i++) {
		if (!sim_disk(c, disk[i]))
			return RA_EINVAL;
		if (c->d[disk[i]].assign != DISK_FREE)
			return RA_EBUSY;
		for (j = 0; j < i; j++)
			if (disk[j] == disk[i])
				return RA_EINVAL;
	}
	for (id = 0; id < MAXID && c->a[id].used; id++)
		;
	if (id == MAXID)
		return RA_EFULL;
	a = &c->a[id];
	memset(a, 0, sizeof *a);
	a->used = 1; a->mode = mode; a->n = n; a->stripe = stripe > 0 ? stripe : 64;
	snprintf(a->name, sizeof a->name, "%s", name ? name : "");
	memcpy(a->disk, disk, n * sizeof *disk);
	a->size = sim_size(c, mode, disk, n);
	a->wb = c->wb; a->smart = c->smart; a->hdwc = c->hdwc; a->flush = c->flush;
	a->autoreb = 1; a->hsch = -1;
	for (i = 0; i < 4; i++)
		a->prio[i] = 1;
	for (i = 0; i < n; i++)
		c->d[disk[i]].assign = DISK_MEMBER;
	snprintf(buf, sizeof buf, "Array %d created", id);
	sim_event(c, EV_ARRAY, 1, 0x30000, id, id, -1, buf);
	if (c->init && sim_redundant(mode))
		sim_start(c, a, ACT_INIT, -1);
	return RA_OK;
}

int sim_delete(Ctrl *c, int id)
{
	char buf[96];
	Array *a = sim_array(c, id);
	int i;
	if (!a)
		return RA_EINVAL;
	for (i = 0; i < a->n; i++) {
		c->d[a->disk[i]].assign = DISK_FREE;
		c->d[a->disk[i]].maint = 0;
	}
	for (i = 0; i < c->ndisk; i++)
		if (c->d[i].assign == DISK_SPARE && c->d[i].spare_for == id) {
			c->d[i].assign = DISK_FREE;
			c->d[i].spare_for = -1;
		}
	a->used = 0;
	snprintf(buf, sizeof buf, "Array %d deleted", id);
	sim_event(c, EV_ARRAY, 2, 0x30001, id, id, -1, buf);
	return RA_OK;
}

int sim_start(Ctrl *c, Array *a, int act, int disk)
{
	char buf[96];
	int i, id = (int)(a - c->a);
	if (a->act)
		return RA_EBUSY;
	a->act = act; a->pct = 0; a->shown100 = 0; a->t0 = sim_now();
	if (act == ACT_REBUILD) {
		a->func = 1;
		c->d[disk].maint = 1;
		snprintf(buf, sizeof buf, "Disk %d rebuilding for array %d", disk, id);
		sim_event(c, EV_DISK, 13, 0xD0001, disk, id, disk, buf);
	} else
		for (i = 0; i < a->n; i++)
			c->d[a->disk[i]].maint = act == ACT_SYNC ? 2 : 0;
	snprintf(buf, sizeof buf, "%s of array %d started", actname[act], id);
	sim_event(c, EV_ARRAY, actev[act][0], actev[act][2], id, id, disk, buf);
	return RA_OK;
}

int sim_percent(Ctrl *c, Array *a)
{
	long long t;
	int p;
	if (!a->act)
		return 0;
	if (a->shown100) {
		finish(c, a);
		return 0;
	}
	t = (sim_now() - a->t0) * 100 / DUR;
	p = a->pct + STEP;
	if (t > p)
		p = (int)(t > 100 ? 100 : t);
	if (p >= 100) {
		p = 100;
		a->shown100 = 1;
	}
	return a->pct = p;
}

void sim_event(Ctrl *c, int kind, int st, int ut, int id, int array, int disk, const char *desc)
{
	Event *e;
	if (c->nev == MAXEV) {
		memmove(c->ev, c->ev + 1, (MAXEV - 1) * sizeof *e);
		c->nev--;
	}
	e = &c->ev[c->nev++];
	e->kind = kind; e->type = sim_product == 2 ? st : ut; e->id = id; e->array = array;
	e->disk = disk;
	snprintf(e->desc, sizeof e->desc, "%s", desc);
}

void sim_io(unsigned *io)
{
	io[0] += 17; io[1] += 9; io[2] += 17 * 64; io[3] += 9 * 64;
}

jintArray sim_ints(JNIEnv *env, const int *v, int n)
{
	jintArray r = (*env)->NewIntArray(env, n);
	if (r && n)
		(*env)->SetIntArrayRegion(env, r, 0, n, v);
	return r;
}

int sim_getints(JNIEnv *env, jintArray a, int *out, int max)
{
	int n;
	if (!a)
		return 0;
	n = (*env)->GetArrayLength(env, a);
	if (n > max)
		n = max;
	(*env)->GetIntArrayRegion(env, a, 0, n, out);
	return n;
}

jstring sim_str(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s);
}

/* drains the controller's event queue into an array of the given event class; null if empty */
jobjectArray sim_events(JNIEnv *env, Ctrl *c, const char *cls)
{
	jclass k;
	jmethodID init;
	jobjectArray r;
	jobject o;
	int i;

	if (!c || !c->nev || !(k = (*env)->FindClass(env, cls)))
		return NULL;
	init = (*env)->GetMethodID(env, k, "<init>", "()V");
	r = (*env)->NewObjectArray(env, c->nev, k, NULL);
	for (i = 0; r && i < c->nev; i++) {
		Event *e = &c->ev[i];
		o = (*env)->NewObject(env, k, init);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_eventType", "I"), e->type);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_eventLevel", "I"), e->kind == EV_DISK);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_eventId", "I"), e->id);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_arrayId", "I"), e->array);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_diskId", "I"), e->disk);
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "m_eventIdType", "I"), e->kind);
		(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, k, "description", "Ljava/lang/String;"),
			sim_str(env, e->desc));
		(*env)->SetObjectArrayElement(env, r, i, o);
		(*env)->DeleteLocalRef(env, o);
	}
	c->nev = 0;
	return r;
}
