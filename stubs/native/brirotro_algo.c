/*
 * Stand-in for the SDK's native algorithm library (loaded by com.brirotro.sdk.core.Library and
 * com.brirotro.sdk.core.BrirotroLibrary). The vendor library cannot be had; this one computes the
 * same kinds of results with plain, documented methods:
 *  - QRS: derivative-energy R-peak detector with adaptive threshold and refractory period;
 *  - HR from RRI: median-based artifact correction;
 *  - respiration rate: zero crossings of the low-passed chest acceleration (or R amplitudes);
 *  - posture: angle of the gravity vector against the calibrated (or default) axes;
 *  - AFib / pause: RR irregularity (RMSSD / mean RR) and long-pause rules;
 *  - battery: Li-ion voltage-to-percentage curve;
 *  - AES-128-ECB decryption with the key made from serial number and hardware version.
 * Built by the project's pom with the host gcc into target/native/libbrirotro.so.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* ------------------------------------------------------------------ QRS */

#define RR_HIST 16
#define MAX_BEATS 5

typedef struct {
    int fs;
    long long n;          /* absolute sample counter */
    int x1, x2;           /* previous two raw samples */
    double env;           /* decaying peak envelope of the energy signal */
    int in_peak;          /* inside a supra-threshold region */
    long long peak_idx;   /* best sample of the current region */
    double peak_val;
    long long region_start;
    long long last_r;     /* absolute index of the last R wave, -1 if none */
    int rr[RR_HIST];
    int rr_count;
} qrs_t;

static void qrs_reset(qrs_t *q, int fs) {
    memset(q, 0, sizeof(*q));
    q->fs = fs > 0 ? fs : 128;
    q->last_r = -1;
}

/* Feeds one sample; returns 1 and sets *r_abs when an R wave is committed. */
static int qrs_feed(qrs_t *q, int x, long long *r_abs) {
    int committed = 0;
    double d = (double) (x - q->x2);
    double e = d * d;
    double decay = pow(0.5, 1.0 / (2.0 * q->fs)); /* envelope halves in 2 s */
    q->x2 = q->x1;
    q->x1 = x;
    q->env = q->env * decay;
    if (e > q->env) q->env = e;
    double thr = 0.3 * q->env;
    long long refractory = q->fs / 4;       /* 250 ms */
    long long max_region = q->fs * 12 / 100; /* 120 ms */
    if (q->n >= 2) {
        if (!q->in_peak) {
            if (e > thr && (q->last_r < 0 || q->n - q->last_r > refractory)) {
                q->in_peak = 1;
                q->region_start = q->n;
                q->peak_idx = q->n;
                q->peak_val = e;
            }
        } else {
            if (e > q->peak_val) {
                q->peak_val = e;
                q->peak_idx = q->n;
            }
            if (e < thr || q->n - q->region_start > max_region) {
                q->in_peak = 0;
                long long r = q->peak_idx - 1; /* the derivative lags by one sample */
                if (q->last_r >= 0) {
                    int rr_ms = (int) ((r - q->last_r) * 1000 / q->fs);
                    if (q->rr_count == RR_HIST) {
                        memmove(q->rr, q->rr + 1, sizeof(int) * (RR_HIST - 1));
                        q->rr_count--;
                    }
                    q->rr[q->rr_count++] = rr_ms;
                }
                q->last_r = r;
                *r_abs = r;
                committed = 1;
            }
        }
    }
    q->n++;
    return committed;
}

static int rr_mean(const int *rr, int n) {
    long s = 0;
    for (int i = 0; i < n; i++) s += rr[i];
    return n > 0 ? (int) (s / n) : 0;
}

static int rr_rmssd(const int *rr, int n) {
    if (n < 2) return 0;
    double s = 0;
    for (int i = 1; i < n; i++) {
        double d = rr[i] - rr[i - 1];
        s += d * d;
    }
    return (int) lround(sqrt(s / (n - 1)));
}

/* Moving-average baseline removal over a window of w samples. */
static void remove_baseline(const jint *in, jint *out, int len, int w) {
    if (w < 1) w = 1;
    for (int i = 0; i < len; i++) {
        int a = i - w / 2, b = i + w / 2;
        if (a < 0) a = 0;
        if (b > len - 1) b = len - 1;
        long s = 0;
        for (int k = a; k <= b; k++) s += in[k];
        out[i] = in[i] - (jint) (s / (b - a + 1));
    }
}

static jintArray new_int_array(JNIEnv *env, const jint *v, int n) {
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

static jobject qrs_run(JNIEnv *env, jlong ptr, jintArray ecgArr) {
    qrs_t *q = (qrs_t *) (intptr_t) ptr;
    jclass cls = (*env)->FindClass(env, "com/brirotro/sdk/core/qrs/QRSResult");
    jobject res = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(I)V"), 0);
    if (q == NULL || ecgArr == NULL) {
        (*env)->SetIntField(env, res, (*env)->GetFieldID(env, cls, "code", "I"), -403);
        return res;
    }
    int len = (*env)->GetArrayLength(env, ecgArr);
    jint *ecg = (*env)->GetIntArrayElements(env, ecgArr, NULL);
    jint rwl[MAX_BEATS], rri[MAX_BEATS];
    int beats = 0;
    for (int i = 0; i < MAX_BEATS; i++) { rwl[i] = -1; rri[i] = 0; }
    long long packet_start = q->n;
    double energy = 0, mean = 0;
    for (int i = 0; i < len; i++) mean += ecg[i];
    mean = len > 0 ? mean / len : 0;
    for (int i = 0; i < len; i++) {
        long long r;
        long long prev_r = q->last_r;
        if (qrs_feed(q, ecg[i], &r) && beats < MAX_BEATS) {
            long long loc = r - packet_start;
            rwl[beats] = (jint) (loc < 0 ? 0 : loc);
            rri[beats] = (prev_r >= 0 && q->rr_count > 0) ? q->rr[q->rr_count - 1] : 0;
            beats++;
        }
        energy += (ecg[i] - mean) * (ecg[i] - mean);
    }
    /* rri entries of 0 may only trail: a first beat without predecessor is moved to the end */
    if (beats > 0 && rri[0] == 0 && beats > 1) {
        jint r0 = rri[0];
        memmove(rri, rri + 1, sizeof(jint) * (beats - 1));
        rri[beats - 1] = r0;
    }
    jint *den = (jint *) malloc(sizeof(jint) * (len > 0 ? len : 1));
    remove_baseline(ecg, den, len, q->fs * 6 / 10);
    double noise_e = 0;
    for (int i = 0; i < len; i++) {
        double hf = (i > 0) ? (double) (den[i] - den[i - 1]) : 0;
        noise_e += hf * hf;
    }
    double snr = noise_e > 0 ? 10.0 * log10(energy / noise_e) : 0;
    int hr = -401, code = -401;
    if (q->rr_count >= 2) {
        int m = rr_mean(q->rr + (q->rr_count > 8 ? q->rr_count - 8 : 0), q->rr_count > 8 ? 8 : q->rr_count);
        if (m > 0) {
            hr = (int) lround(60000.0 / m);
            code = 0;
        }
    }
    jclass c = cls;
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "code", "I"), code);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "HR", "I"), hr);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "rMSSD", "I"), rr_rmssd(q->rr, q->rr_count));
    (*env)->SetDoubleField(env, res, (*env)->GetFieldID(env, c, "snr", "D"), snr);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "noise", "I"), snr < 0 ? 1 : 0);
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, c, "rwl", "[I"), new_int_array(env, rwl, MAX_BEATS));
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, c, "rri", "[I"), new_int_array(env, rri, MAX_BEATS));
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, c, "ecg", "[I"), new_int_array(env, den, len));
    free(den);
    (*env)->ReleaseIntArrayElements(env, ecgArr, ecg, JNI_ABORT);
    return res;
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1create(JNIEnv *env, jobject self) {
    qrs_t *q = (qrs_t *) malloc(sizeof(qrs_t));
    qrs_reset(q, 128);
    return (jlong) (intptr_t) q;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1destroy(JNIEnv *env, jobject self, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1clear(JNIEnv *env, jobject self, jlong ptr) {
    qrs_t *q = (qrs_t *) (intptr_t) ptr;
    if (q == NULL) return Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1create(env, self);
    qrs_reset(q, q->fs);
    return ptr;
}

/* ecg is one packet; sampleRate (the third argument) is its sample count per second */
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1calculate(JNIEnv *env, jobject self, jlong ptr,
                                                                                 jintArray ecg, jint protocol, jint sampleRate) {
    qrs_t *q = (qrs_t *) (intptr_t) ptr;
    if (q != NULL && sampleRate >= 50 && sampleRate <= 2000 && sampleRate != q->fs) {
        qrs_reset(q, sampleRate);
    }
    return qrs_run(env, ptr, ecg);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1calculate_1new(JNIEnv *env, jobject self, jlong ptr,
                                                                                      jintArray ecg, jboolean isLast) {
    jobject res = qrs_run(env, ptr, ecg);
    if (isLast) {
        qrs_t *q = (qrs_t *) (intptr_t) ptr;
        if (q != NULL) qrs_reset(q, q->fs);
    }
    return res;
}

JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1denoise(JNIEnv *env, jobject self, jlong ptr,
                                                                                 jintArray ecgArr, jint mag) {
    qrs_t *q = (qrs_t *) (intptr_t) ptr;
    int fs = q != NULL ? q->fs : 128;
    int len = (*env)->GetArrayLength(env, ecgArr);
    jint *ecg = (*env)->GetIntArrayElements(env, ecgArr, NULL);
    jint *out = (jint *) malloc(sizeof(jint) * (len > 0 ? len : 1));
    remove_baseline(ecg, out, len, fs * 6 / 10);
    jintArray res = new_int_array(env, out, len);
    free(out);
    (*env)->ReleaseIntArrayElements(env, ecgArr, ecg, JNI_ABORT);
    return res;
}

/* ------------------------------------------------------------------ HR from RRI */

typedef struct {
    int hist[RR_HIST];
    int count;
    int last_modified;
} hr_t;

static int median_of(const int *v, int n) {
    int tmp[RR_HIST];
    memcpy(tmp, v, sizeof(int) * n);
    for (int i = 1; i < n; i++) {
        int x = tmp[i], j = i - 1;
        while (j >= 0 && tmp[j] > x) { tmp[j + 1] = tmp[j]; j--; }
        tmp[j + 1] = x;
    }
    return n > 0 ? tmp[n / 2] : 0;
}

static jobject hr_result(JNIEnv *env, hr_t *h, jint *dest, int n, int modified) {
    jclass cls = (*env)->FindClass(env, "com/brirotro/sdk/core/hr/HRResult");
    jobject res = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, cls, "dest_rri", "[I"), new_int_array(env, dest, n));
    (*env)->SetBooleanField(env, res, (*env)->GetFieldID(env, cls, "is_modified", "Z"), modified ? JNI_TRUE : JNI_FALSE);
    int m = h != NULL ? rr_mean(h->hist, h->count) : 0;
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, cls, "hr", "I"), m > 0 ? (int) lround(60000.0 / m) : -401);
    return res;
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_newInstance(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(hr_t));
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_releaseInstance(JNIEnv *env, jobject self, jlong id) {
    free((void *) (intptr_t) id);
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_clear_1inst_1params(JNIEnv *env, jobject self, jlong id) {
    hr_t *h = (hr_t *) (intptr_t) id;
    if (h != NULL) memset(h, 0, sizeof(*h));
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_clear_1inst_1next_1time(JNIEnv *env, jobject self, jlong id) {
    hr_t *h = (hr_t *) (intptr_t) id;
    if (h != NULL) h->count = 0;
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_getCurrentResult(JNIEnv *env, jobject self, jlong id) {
    return hr_result(env, (hr_t *) (intptr_t) id, NULL, 0, 0);
}

/*
 * An interval outside 300..2000 ms, or more than 30 % away from the median of the accepted
 * history (once 4 are known), is replaced by that median. Zeros (no beat) pass unchanged.
 */
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_calculate_1hr_1from_1rri(JNIEnv *env, jobject self,
                                                                                           jlong id, jintArray rriArr) {
    hr_t *h = (hr_t *) (intptr_t) id;
    int n = rriArr == NULL ? 0 : (*env)->GetArrayLength(env, rriArr);
    jint *rri = n > 0 ? (*env)->GetIntArrayElements(env, rriArr, NULL) : NULL;
    jint *dest = (jint *) malloc(sizeof(jint) * (n > 0 ? n : 1));
    int modified = 0;
    for (int i = 0; i < n; i++) {
        int v = rri[i];
        dest[i] = v;
        if (v <= 0 || h == NULL) continue;
        int med = median_of(h->hist, h->count);
        int bad = v < 300 || v > 2000 || (h->count >= 4 && abs(v - med) * 10 > med * 3);
        if (bad && h->count >= 4) {
            dest[i] = med;
            modified = 1;
            continue;
        }
        if (bad) continue;
        if (h->count == RR_HIST) {
            memmove(h->hist, h->hist + 1, sizeof(int) * (RR_HIST - 1));
            h->count--;
        }
        h->hist[h->count++] = v;
    }
    jobject res = hr_result(env, h, dest, n, modified);
    free(dest);
    if (rri != NULL) (*env)->ReleaseIntArrayElements(env, rriArr, rri, JNI_ABORT);
    return res;
}

/* ------------------------------------------------------------------ respiration rate */

#define RR_MAX_INST 64
#define RESP_WINDOW_S 32

typedef struct {
    int used, hz, cal_rwl;
    double *acc;    /* chest acceleration, one value per acc point */
    int acc_len, acc_cap, acc_per_s;
    double avg;     /* moving average of the results */
    int avg_n;
} newrr_t;

static newrr_t g_rr[RR_MAX_INST];

static newrr_t *rr_get(int id) {
    return (id >= 0 && id < RR_MAX_INST && g_rr[id].used) ? &g_rr[id] : NULL;
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1new(JNIEnv *env, jclass cls) {
    for (int i = 0; i < RR_MAX_INST; i++) {
        if (!g_rr[i].used) {
            memset(&g_rr[i], 0, sizeof(newrr_t));
            g_rr[i].used = 1;
            g_rr[i].hz = 128;
            return i;
        }
    }
    return -1;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1release(JNIEnv *env, jclass cls, jint id) {
    newrr_t *r = rr_get(id);
    if (r != NULL) {
        free(r->acc);
        memset(r, 0, sizeof(*r));
    }
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1set_1hz(JNIEnv *env, jclass cls, jint id, jint hz) {
    newrr_t *r = rr_get(id);
    if (r == NULL) return -1;
    r->hz = hz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1set_1cal_1rwl(JNIEnv *env, jclass cls, jint id, jint flag) {
    newrr_t *r = rr_get(id);
    if (r != NULL) r->cal_rwl = flag;
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1get_1use_1fft_1fusion(JNIEnv *env, jclass cls, jint id) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1get_1use_1acc_1result(JNIEnv *env, jclass cls, jint id) {
    return rr_get(id) != NULL ? 1 : 0;
}

JNIEXPORT jdouble JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1get_1moving_1average(JNIEnv *env, jclass cls, jint id) {
    newrr_t *r = rr_get(id);
    return r != NULL ? r->avg : 0;
}

/*
 * Appends one second: acc_length points of x/y/z acceleration. The chest movement is the
 * acceleration along the mean gravity direction; with 32 s collected, breaths are counted as
 * upward zero crossings of that signal after a 1 s moving-average smoothing and mean removal.
 * Returns breaths per minute, or (code - 10000): -2 = still collecting, -3 = bad input.
 */
JNIEXPORT jdouble JNICALL Java_com_brirotro_sdk_core_rr_NewRR_newrr_1append_1ecg(JNIEnv *env, jclass cls, jint id,
        jdoubleArray ecg, jint ecg_length, jintArray rwl, jint rwl_length, jint acc_length,
        jintArray ax, jintArray ay, jintArray az) {
    newrr_t *r = rr_get(id);
    if (r == NULL || acc_length <= 0 || ax == NULL || ay == NULL || az == NULL) return -3 - 10000;
    jint *x = (*env)->GetIntArrayElements(env, ax, NULL);
    jint *y = (*env)->GetIntArrayElements(env, ay, NULL);
    jint *z = (*env)->GetIntArrayElements(env, az, NULL);
    int window = RESP_WINDOW_S * acc_length;
    if (r->acc_per_s != acc_length || r->acc == NULL) {
        free(r->acc);
        r->acc = (double *) calloc(window * 3, sizeof(double));
        r->acc_cap = window;
        r->acc_len = 0;
        r->acc_per_s = acc_length;
    }
    for (int i = 0; i < acc_length; i++) {
        if (r->acc_len == r->acc_cap) {
            memmove(r->acc, r->acc + 3, sizeof(double) * 3 * (r->acc_cap - 1));
            r->acc_len--;
        }
        r->acc[r->acc_len * 3] = x[i];
        r->acc[r->acc_len * 3 + 1] = y[i];
        r->acc[r->acc_len * 3 + 2] = z[i];
        r->acc_len++;
    }
    (*env)->ReleaseIntArrayElements(env, ax, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ay, y, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, az, z, JNI_ABORT);
    if (r->acc_len < r->acc_cap) return -2 - 10000;
    int n = r->acc_len;
    double g[3] = {0, 0, 0};
    for (int i = 0; i < n; i++) for (int k = 0; k < 3; k++) g[k] += r->acc[i * 3 + k];
    double gn = sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
    if (gn == 0) return -3 - 10000;
    double *s = (double *) malloc(sizeof(double) * n);
    for (int i = 0; i < n; i++) {
        s[i] = (r->acc[i * 3] * g[0] + r->acc[i * 3 + 1] * g[1] + r->acc[i * 3 + 2] * g[2]) / gn;
    }
    /* smoothing over a quarter second keeps breaths (< 1 Hz) and drops jitter */
    int w = acc_length / 4 > 0 ? acc_length / 4 : 1;
    double *f = (double *) malloc(sizeof(double) * n);
    double mean = 0;
    for (int i = 0; i < n; i++) {
        int a = i - w / 2 < 0 ? 0 : i - w / 2, b = i + w / 2 > n - 1 ? n - 1 : i + w / 2;
        double acc = 0;
        for (int k = a; k <= b; k++) acc += s[k];
        f[i] = acc / (b - a + 1);
        mean += f[i];
    }
    mean /= n;
    double amp = 0;
    for (int i = 0; i < n; i++) amp += fabs(f[i] - mean);
    amp /= n;
    int crossings = 0, above = f[0] - mean > 0;
    double hyst = amp * 0.3;
    for (int i = 1; i < n; i++) {
        double v = f[i] - mean;
        if (!above && v > hyst) { crossings++; above = 1; }
        else if (above && v < -hyst) { above = 0; }
    }
    free(s);
    free(f);
    double result = crossings * 60.0 / RESP_WINDOW_S;
    r->avg = (r->avg * r->avg_n + result) / (r->avg_n + 1);
    if (r->avg_n < 9) r->avg_n++;
    return result;
}

/* ------------------------------------------------------------------ posture */

typedef struct {
    double sit[3]; int has_sit;
    double lie[3]; int has_lie;
} posture_t;

enum { P_UPRIGHT = 3, P_SUPINE = 4, P_PRONE = 5, P_LEFT = 6, P_RIGHT = 7 };

static void mean_vector(JNIEnv *env, jintArray ax, jintArray ay, jintArray az, jint len, double *out) {
    int n = len;
    int nx = (*env)->GetArrayLength(env, ax), ny = (*env)->GetArrayLength(env, ay), nz = (*env)->GetArrayLength(env, az);
    if (n > nx) n = nx;
    if (n > ny) n = ny;
    if (n > nz) n = nz;
    jint *x = (*env)->GetIntArrayElements(env, ax, NULL);
    jint *y = (*env)->GetIntArrayElements(env, ay, NULL);
    jint *z = (*env)->GetIntArrayElements(env, az, NULL);
    out[0] = out[1] = out[2] = 0;
    for (int i = 0; i < n; i++) { out[0] += x[i]; out[1] += y[i]; out[2] += z[i]; }
    if (n > 0) for (int k = 0; k < 3; k++) out[k] /= n;
    (*env)->ReleaseIntArrayElements(env, ax, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ay, y, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, az, z, JNI_ABORT);
}

static double angle_deg(const double *a, const double *b) {
    double d = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    double na = sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    double nb = sqrt(b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);
    if (na == 0 || nb == 0) return 180;
    double c = d / (na * nb);
    if (c > 1) c = 1;
    if (c < -1) c = -1;
    return acos(c) * 180.0 / M_PI;
}

/*
 * Upright when gravity is within 45 degrees of the sitting axis (default: the patch's +y).
 * Otherwise lying: supine near the lying axis (default +z), prone near its opposite, else on
 * the side given by the sign of the gravity component across both axes.
 */
static int classify(posture_t *p, const double *g) {
    double up_def[3] = {0, 1, 0}, lie_def[3] = {0, 0, 1};
    const double *up = p->has_sit ? p->sit : up_def;
    const double *lie = p->has_lie ? p->lie : lie_def;
    if (angle_deg(g, up) < 45) return P_UPRIGHT;
    double a = angle_deg(g, lie);
    if (a < 45) return P_SUPINE;
    if (a > 135) return P_PRONE;
    double side[3] = {up[1] * lie[2] - up[2] * lie[1], up[2] * lie[0] - up[0] * lie[2], up[0] * lie[1] - up[1] * lie[0]};
    double s = g[0] * side[0] + g[1] * side[1] + g[2] * side[2];
    return s > 0 ? P_LEFT : P_RIGHT;
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_create_1posture_1instance(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(posture_t));
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_destroy_1posture_1instance(JNIEnv *env, jclass cls, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_detect_1posture(JNIEnv *env, jclass cls, jlong ptr,
        jintArray x, jintArray y, jintArray z, jint len, jint accuracy) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    if (p == NULL) return 0;
    double g[3];
    mean_vector(env, x, y, z, len, g);
    return classify(p, g);
}

static jobject param_object(JNIEnv *env, const char *cls_name, const double *v) {
    jclass cls = (*env)->FindClass(env, cls_name);
    jobject o = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, cls, "x", "D"), v[0]);
    (*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, cls, "y", "D"), v[1]);
    (*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, cls, "z", "D"), v[2]);
    return o;
}

static void param_read(JNIEnv *env, jobject o, double *v) {
    jclass cls = (*env)->GetObjectClass(env, o);
    v[0] = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, cls, "x", "D"));
    v[1] = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, cls, "y", "D"));
    v[2] = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, cls, "z", "D"));
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_update_1sitting_1calibration(JNIEnv *env, jclass cls,
        jlong ptr, jintArray x, jintArray y, jintArray z, jint len, jint accuracy) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    double g[3];
    mean_vector(env, x, y, z, len, g);
    if (p != NULL) { memcpy(p->sit, g, sizeof(g)); p->has_sit = 1; }
    return param_object(env, "com/brirotro/sdk/core/posture/ParamSitting", g);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_update_1lying_1calibration(JNIEnv *env, jclass cls,
        jlong ptr, jintArray x, jintArray y, jintArray z, jint len, jint accuracy) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    double g[3];
    mean_vector(env, x, y, z, len, g);
    if (p != NULL) { memcpy(p->lie, g, sizeof(g)); p->has_lie = 1; }
    return param_object(env, "com/brirotro/sdk/core/posture/ParamLying", g);
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_init_1sitting_1param(JNIEnv *env, jclass cls, jlong ptr, jobject param) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    if (p == NULL || param == NULL) return;
    param_read(env, param, p->sit);
    p->has_sit = 1;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_init_1lying_1param(JNIEnv *env, jclass cls, jlong ptr, jobject param) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    if (p == NULL || param == NULL) return;
    param_read(env, param, p->lie);
    p->has_lie = 1;
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_get_1sitting_1param(JNIEnv *env, jclass cls, jlong ptr) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    if (p == NULL || !p->has_sit) return NULL;
    return param_object(env, "com/brirotro/sdk/core/posture/ParamSitting", p->sit);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_get_1lying_1param(JNIEnv *env, jclass cls, jlong ptr) {
    posture_t *p = (posture_t *) (intptr_t) ptr;
    if (p == NULL || !p->has_lie) return NULL;
    return param_object(env, "com/brirotro/sdk/core/posture/ParamLying", p->lie);
}

/* ------------------------------------------------------------------ combined algo */

typedef struct {
    qrs_t qrs;
    posture_t posture;
} algo_t;

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_algo_AlgoDetector_create(JNIEnv *env, jobject self) {
    algo_t *a = (algo_t *) calloc(1, sizeof(algo_t));
    qrs_reset(&a->qrs, 128);
    return (jlong) (intptr_t) a;
}

/* QRS on the ECG packet, posture and activity (mean deviation of |acc| in units of g/100). */
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_algo_AlgoDetector_algo(JNIEnv *env, jobject self, jlong ptr,
        jintArray ecg, jlong ts, jintArray x, jintArray y, jintArray z, jint len, jint magnification) {
    algo_t *a = (algo_t *) (intptr_t) ptr;
    jclass rcls = (*env)->FindClass(env, "com/brirotro/sdk/core/algo/AlgoResult");
    jobject res = (*env)->NewObject(env, rcls, (*env)->GetMethodID(env, rcls, "<init>", "()V"));
    if (a == NULL) {
        (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "error", "I"), -403);
        return res;
    }
    jobject q = qrs_run(env, (jlong) (intptr_t) &a->qrs, ecg);
    jclass qcls = (*env)->GetObjectClass(env, q);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "hr", "I"), (*env)->GetIntField(env, q, (*env)->GetFieldID(env, qcls, "HR", "I")));
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "error", "I"), (*env)->GetIntField(env, q, (*env)->GetFieldID(env, qcls, "code", "I")));
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "hrv", "I"), (*env)->GetIntField(env, q, (*env)->GetFieldID(env, qcls, "rMSSD", "I")));
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "noise", "I"), (*env)->GetIntField(env, q, (*env)->GetFieldID(env, qcls, "noise", "I")));
    (*env)->SetDoubleField(env, res, (*env)->GetFieldID(env, rcls, "snr", "D"), (*env)->GetDoubleField(env, q, (*env)->GetFieldID(env, qcls, "snr", "D")));
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, rcls, "rri", "[I"), (*env)->GetObjectField(env, q, (*env)->GetFieldID(env, qcls, "rri", "[I")));
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, rcls, "rwl", "[I"), (*env)->GetObjectField(env, q, (*env)->GetFieldID(env, qcls, "rwl", "[I")));
    jintArray den = (jintArray) (*env)->GetObjectField(env, q, (*env)->GetFieldID(env, qcls, "ecg", "[I"));
    int dn = (*env)->GetArrayLength(env, den);
    jint *dv = (*env)->GetIntArrayElements(env, den, NULL);
    jdoubleArray dd = (*env)->NewDoubleArray(env, dn);
    for (int i = 0; i < dn; i++) {
        jdouble v = dv[i];
        (*env)->SetDoubleArrayRegion(env, dd, i, 1, &v);
    }
    (*env)->ReleaseIntArrayElements(env, den, dv, JNI_ABORT);
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, rcls, "denoiseEcg", "[D"), dd);
    double g[3];
    mean_vector(env, x, y, z, len, g);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "posture", "I"), classify(&a->posture, g));
    /* activity: mean absolute deviation of the acceleration magnitude from its mean */
    int n = len;
    jint *xv = (*env)->GetIntArrayElements(env, x, NULL), *yv = (*env)->GetIntArrayElements(env, y, NULL), *zv = (*env)->GetIntArrayElements(env, z, NULL);
    double m = 0, dev = 0;
    double *mag = (double *) malloc(sizeof(double) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) { mag[i] = sqrt((double) xv[i] * xv[i] + (double) yv[i] * yv[i] + (double) zv[i] * zv[i]); m += mag[i]; }
    if (n > 0) m /= n;
    for (int i = 0; i < n; i++) dev += fabs(mag[i] - m);
    if (n > 0) dev /= n;
    free(mag);
    (*env)->ReleaseIntArrayElements(env, x, xv, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, y, yv, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, z, zv, JNI_ABORT);
    int score = (magnification > 0) ? (int) lround(dev * 100.0 / magnification) : 0;
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "activityScore", "I"), score);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, rcls, "activity", "I"), score > 10 ? 1 : 0);
    (*env)->SetFloatField(env, res, (*env)->GetFieldID(env, rcls, "calibration_progress", "F"), 1.0f);
    return res;
}

/* ------------------------------------------------------------------ AFib / pause */

/* thresholds; afib_init/pause_init may override them from "key value" lines of their files */
static double g_afib_ratio = 0.10;   /* RMSSD / mean RR above this is irregular */
static int g_afib_min_beats = 20;
static double g_pause_ms = 2500;     /* an interval this long is a pause */

static void read_params(JNIEnv *env, jstring path, const char *key, double *value) {
    if (path == NULL) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return;
    char k[64];
    double v;
    while (fscanf(f, "%63s %lf", k, &v) == 2) {
        if (strcmp(k, key) == 0) *value = v;
    }
    fclose(f);
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_afib_1init(JNIEnv *env, jclass cls, jstring model, jstring data) {
    double minb = g_afib_min_beats;
    read_params(env, model, "rmssd_ratio", &g_afib_ratio);
    read_params(env, model, "min_beats", &minb);
    g_afib_min_beats = (int) minb;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_pause_1init(JNIEnv *env, jclass cls, jstring model, jstring data) {
    read_params(env, model, "pause_ms", &g_pause_ms);
}

static int afib_window(const jdouble *rr, int n) {
    if (n < g_afib_min_beats) return -1;
    double mean = 0, s = 0;
    for (int i = 0; i < n; i++) mean += rr[i];
    mean /= n;
    for (int i = 1; i < n; i++) s += (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]);
    double rmssd = sqrt(s / (n - 1));
    return mean > 0 && rmssd / mean > g_afib_ratio ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_afib_1predict(JNIEnv *env, jclass cls, jdoubleArray rris) {
    if (rris == NULL) return -3;
    int n = (*env)->GetArrayLength(env, rris);
    jdouble *rr = (*env)->GetDoubleArrayElements(env, rris, NULL);
    int r = afib_window(rr, n);
    (*env)->ReleaseDoubleArrayElements(env, rris, rr, JNI_ABORT);
    return r;
}

/* one flag per interval: 1 when the 20 intervals ending there are irregular */
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_detectAfib(JNIEnv *env, jclass cls, jdoubleArray rris) {
    int n = rris == NULL ? 0 : (*env)->GetArrayLength(env, rris);
    jint *flags = (jint *) calloc(n > 0 ? n : 1, sizeof(jint));
    if (n > 0) {
        jdouble *rr = (*env)->GetDoubleArrayElements(env, rris, NULL);
        for (int i = 0; i < n; i++) {
            int from = i + 1 - g_afib_min_beats;
            flags[i] = from >= 0 ? (afib_window(rr + from, g_afib_min_beats) == 1) : 0;
        }
        (*env)->ReleaseDoubleArrayElements(env, rris, rr, JNI_ABORT);
    }
    jintArray res = new_int_array(env, flags, n);
    free(flags);
    return res;
}

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_pause_1predict(JNIEnv *env, jclass cls, jdoubleArray rris) {
    if (rris == NULL) return -3;
    int n = (*env)->GetArrayLength(env, rris);
    if (n == 0) return -1;
    jdouble *rr = (*env)->GetDoubleArrayElements(env, rris, NULL);
    int r = 0;
    for (int i = 0; i < n; i++) if (rr[i] >= g_pause_ms) r = 1;
    (*env)->ReleaseDoubleArrayElements(env, rris, rr, JNI_ABORT);
    return r;
}

/* ------------------------------------------------------------------ battery */

/*
 * Li-ion open-circuit curve (mV -> %), linear between points. While charging the cell reads
 * about 120 mV high, so that much is taken off first; a completed charge is 100 %.
 * status is the ordinal of BatteryInfo.ChargeStatus (0 charging, 1 complete, 2 not charging ...).
 */
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_calculate_1percentage(JNIEnv *env, jclass cls,
        jint mv, jint status, jint productType) {
    static const int volt[] = {3300, 3500, 3600, 3700, 3750, 3800, 3850, 3900, 4000, 4100, 4180};
    static const int pct[] = {0, 5, 10, 25, 38, 50, 60, 70, 82, 93, 100};
    const int n = sizeof(volt) / sizeof(volt[0]);
    if (status == 1) return 100;
    int v = mv;
    if (status == 0 || status == 3) v -= 120;
    if (v <= volt[0]) return 0;
    if (v >= volt[n - 1]) return 100;
    for (int i = 1; i < n; i++) {
        if (v <= volt[i]) {
            return pct[i - 1] + (pct[i] - pct[i - 1]) * (v - volt[i - 1]) / (volt[i] - volt[i - 1]);
        }
    }
    return 100;
}

/* ------------------------------------------------------------------ AES-128 */

static unsigned char sbox[256], inv_sbox[256];
static unsigned char round_keys[176];
static int aes_ready = 0;

static unsigned char xtime(unsigned char x) {
    return (unsigned char) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0));
}

static unsigned char gmul(unsigned char a, unsigned char b) {
    unsigned char p = 0;
    while (b) {
        if (b & 1) p ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return p;
}

/* S-box from its definition: multiplicative inverse in GF(2^8), then the affine map */
static void build_sbox(void) {
    for (int i = 0; i < 256; i++) {
        unsigned char inv = 0;
        if (i != 0) {
            for (int j = 1; j < 256; j++) {
                if (gmul((unsigned char) i, (unsigned char) j) == 1) { inv = (unsigned char) j; break; }
            }
        }
        unsigned char s = inv, x = inv;
        for (int k = 0; k < 4; k++) {
            x = (unsigned char) ((x << 1) | (x >> 7));
            s ^= x;
        }
        s ^= 0x63;
        sbox[i] = s;
        inv_sbox[s] = (unsigned char) i;
    }
}

static void key_expansion(const unsigned char *key) {
    unsigned char rcon = 1;
    memcpy(round_keys, key, 16);
    for (int i = 16; i < 176; i += 4) {
        unsigned char t[4];
        memcpy(t, round_keys + i - 4, 4);
        if (i % 16 == 0) {
            unsigned char u = t[0];
            t[0] = sbox[t[1]] ^ rcon;
            t[1] = sbox[t[2]];
            t[2] = sbox[t[3]];
            t[3] = sbox[u];
            rcon = xtime(rcon);
        }
        for (int k = 0; k < 4; k++) round_keys[i + k] = round_keys[i - 16 + k] ^ t[k];
    }
}

static void decrypt_block(unsigned char *s) {
    for (int k = 0; k < 16; k++) s[k] ^= round_keys[160 + k];
    for (int round = 9; round >= 0; round--) {
        unsigned char t[16];
        /* inverse shift rows (state is column-major: s[c*4 + r]) */
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                t[((c + r) % 4) * 4 + r] = s[c * 4 + r];
        for (int k = 0; k < 16; k++) s[k] = inv_sbox[t[k]];
        for (int k = 0; k < 16; k++) s[k] ^= round_keys[round * 16 + k];
        if (round > 0) {
            for (int c = 0; c < 4; c++) {
                unsigned char *col = s + c * 4;
                unsigned char a0 = col[0], a1 = col[1], a2 = col[2], a3 = col[3];
                col[0] = gmul(a0, 14) ^ gmul(a1, 11) ^ gmul(a2, 13) ^ gmul(a3, 9);
                col[1] = gmul(a0, 9) ^ gmul(a1, 14) ^ gmul(a2, 11) ^ gmul(a3, 13);
                col[2] = gmul(a0, 13) ^ gmul(a1, 9) ^ gmul(a2, 14) ^ gmul(a3, 11);
                col[3] = gmul(a0, 11) ^ gmul(a1, 13) ^ gmul(a2, 9) ^ gmul(a3, 14);
            }
        }
    }
}

/* key: the serial number zero-padded or cut to 14 bytes, then the 2-byte hardware version */
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_aes128_1init(JNIEnv *env, jclass cls, jstring sn, jstring hw) {
    if (!aes_ready) {
        build_sbox();
        aes_ready = 1;
    }
    unsigned char key[16];
    memset(key, 0, sizeof(key));
    const char *s = sn != NULL ? (*env)->GetStringUTFChars(env, sn, NULL) : "";
    const char *h = hw != NULL ? (*env)->GetStringUTFChars(env, hw, NULL) : "00";
    size_t sl = strlen(s);
    memcpy(key, s, sl < 14 ? sl : 14);
    if (strcmp(h, "0") == 0) memcpy(key + 14, "00", 2);
    else if (strlen(h) >= 2) memcpy(key + 14, h, 2);
    key_expansion(key);
    if (sn != NULL) (*env)->ReleaseStringUTFChars(env, sn, s);
    if (hw != NULL) (*env)->ReleaseStringUTFChars(env, hw, h);
}

/* decrypts the whole 16-byte blocks; a shorter tail is passed through */
JNIEXPORT jbyteArray JNICALL Java_com_brirotro_sdk_core_BrirotroLibrary_aes128_1Decrypt(JNIEnv *env, jclass cls, jbyteArray data) {
    int n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (n == 0) return out;
    unsigned char *buf = (unsigned char *) malloc(n);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
    if (aes_ready) {
        for (int i = 0; i + 16 <= n; i += 16) decrypt_block(buf + i);
    }
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) buf);
    free(buf);
    return out;
}
