/*
 * libdeadlychambers: the native side of com.zalretra.nativeutils.NativeUtils.
 *
 * Level collisions: swept-ellipsoid collide-and-slide and clamp for the player and the camera,
 * and a moving sphere test for projectiles, against the level's collision triangles and at most
 * one door's two triangles. Triangles are one-sided: a triangle (a, b, c) faces along
 * (b - a) x (c - a) and only blocks what moves against that face.
 *
 * The level triangles are indexed by an octree (buildOctree/freeOctree). It only picks which
 * triangles are tested: every triangle that the swept volume's bounding box can reach is tested,
 * in buffer order, so the results equal a test against every triangle.
 *
 * Animation: frame interpolation and the largest z of a pose, on 16.16 fixed point ints.
 */

#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	double x, y, z;
} Vec3;

static Vec3 vec3(double x, double y, double z)
{
	Vec3 v;
	v.x = x;
	v.y = y;
	v.z = z;
	return v;
}

static Vec3 vadd(Vec3 a, Vec3 b) { return vec3(a.x + b.x, a.y + b.y, a.z + b.z); }
static Vec3 vsub(Vec3 a, Vec3 b) { return vec3(a.x - b.x, a.y - b.y, a.z - b.z); }
static Vec3 vscale(Vec3 a, double s) { return vec3(a.x * s, a.y * s, a.z * s); }
static double vdot(Vec3 a, Vec3 b) { return a.x * b.x + a.y * b.y + a.z * b.z; }
static double vlength(Vec3 a) { return sqrt(vdot(a, a)); }

static Vec3 vcross(Vec3 a, Vec3 b)
{
	return vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
}

static Vec3 vnormalize(Vec3 a)
{
	return vscale(a, 1.0 / vlength(a));
}

/*
 * Octree over the level triangles. Each triangle is kept once, in the deepest node whose box
 * holds its whole bounding box. A node is split while it is larger than the cell size.
 */

#define OCTREE_MAX_DEPTH 12

typedef struct OctNode {
	float min[3];
	float max[3];
	struct OctNode *child[8];
	int *tris;
	int count;
	int capacity;
} OctNode;

static OctNode *octreeRoot = NULL;
static const float *octreeGeom = NULL;	/* the buffer the octree was built from */
static int octreeTriCount = 0;
static float *octreeBounds = NULL;	/* min x,y,z, max x,y,z per triangle */
static int *octreeFound = NULL;	/* query result, triangle indices */
static int octreeFoundCount = 0;
static float octreeCellSize = 0;

static OctNode *newNode(const float *min, const float *max)
{
	OctNode *node = calloc(1, sizeof(OctNode));
	memcpy(node->min, min, sizeof(node->min));
	memcpy(node->max, max, sizeof(node->max));
	return node;
}

static void freeNode(OctNode *node)
{
	int i;
	if (node == NULL)
		return;
	for (i = 0; i < 8; i++)
		freeNode(node->child[i]);
	free(node->tris);
	free(node);
}

static void insertTri(OctNode *node, int tri, int depth)
{
	const float *b = octreeBounds + tri * 6;
	float mid[3];
	float extent = 0;
	int i;

	for (i = 0; i < 3; i++) {
		mid[i] = (node->min[i] + node->max[i]) * 0.5f;
		if (node->max[i] - node->min[i] > extent)
			extent = node->max[i] - node->min[i];
	}

	if (depth < OCTREE_MAX_DEPTH && extent > octreeCellSize) {
		/* The octant that holds the whole triangle, if there is one. */
		int octant = 0;
		int fits = 1;
		for (i = 0; i < 3; i++) {
			if (b[i] >= mid[i])
				octant |= 1 << i;
			else if (b[3 + i] > mid[i])
				fits = 0;
		}
		if (fits) {
			if (node->child[octant] == NULL) {
				float cmin[3], cmax[3];
				for (i = 0; i < 3; i++) {
					if (octant & (1 << i)) {
						cmin[i] = mid[i];
						cmax[i] = node->max[i];
					} else {
						cmin[i] = node->min[i];
						cmax[i] = mid[i];
					}
				}
				node->child[octant] = newNode(cmin, cmax);
			}
			insertTri(node->child[octant], tri, depth + 1);
			return;
		}
	}

	if (node->count == node->capacity) {
		node->capacity = node->capacity ? node->capacity * 2 : 8;
		node->tris = realloc(node->tris, node->capacity * sizeof(int));
	}
	node->tris[node->count++] = tri;
}

static int boxesOverlap(const float *aMin, const float *aMax, const float *bMin, const float *bMax)
{
	return aMin[0] <= bMax[0] && aMax[0] >= bMin[0]
		&& aMin[1] <= bMax[1] && aMax[1] >= bMin[1]
		&& aMin[2] <= bMax[2] && aMax[2] >= bMin[2];
}

static void queryNode(const OctNode *node, const float *min, const float *max)
{
	int i;
	if (!boxesOverlap(node->min, node->max, min, max))
		return;
	for (i = 0; i < node->count; i++) {
		int tri = node->tris[i];
		const float *b = octreeBounds + tri * 6;
		if (boxesOverlap(b, b + 3, min, max))
			octreeFound[octreeFoundCount++] = tri;
	}
	for (i = 0; i < 8; i++) {
		if (node->child[i] != NULL)
			queryNode(node->child[i], min, max);
	}
}

static int compareInts(const void *a, const void *b)
{
	int x = *(const int *) a;
	int y = *(const int *) b;
	return (x > y) - (x < y);
}

static void releaseOctree(void)
{
	freeNode(octreeRoot);
	free(octreeBounds);
	free(octreeFound);
	octreeRoot = NULL;
	octreeBounds = NULL;
	octreeFound = NULL;
	octreeGeom = NULL;
	octreeTriCount = 0;
	octreeFoundCount = 0;
}

static void buildTree(const float *geom, int triCount, float cellSize)
{
	float min[3], max[3];
	int i, j, k;

	releaseOctree();
	if (geom == NULL || triCount <= 0)
		return;

	octreeGeom = geom;
	octreeTriCount = triCount;
	octreeCellSize = cellSize;
	octreeBounds = malloc((size_t) triCount * 6 * sizeof(float));
	octreeFound = malloc((size_t) triCount * sizeof(int));

	for (i = 0; i < triCount; i++) {
		const float *t = geom + i * 9;
		float *b = octreeBounds + i * 6;
		for (k = 0; k < 3; k++) {
			b[k] = b[3 + k] = t[k];
			for (j = 1; j < 3; j++) {
				float v = t[j * 3 + k];
				if (v < b[k])
					b[k] = v;
				if (v > b[3 + k])
					b[3 + k] = v;
			}
			if (i == 0 || b[k] < min[k])
				min[k] = b[k];
			if (i == 0 || b[3 + k] > max[k])
				max[k] = b[3 + k];
		}
	}

	octreeRoot = newNode(min, max);
	for (i = 0; i < triCount; i++)
		insertTri(octreeRoot, i, 0);
}

/*
 * Swept ellipsoid against triangles, in ellipsoid space (world coordinates divided by the
 * ellipsoid radii, where the ellipsoid is a unit sphere). The fields follow
 * collisions/CollisionPacket.java.
 */

#define VERY_CLOSE_DISTANCE 0.005
#define MAX_SLIDES 5

typedef struct {
	Vec3 eRadius;	/* ellipsoid radius */
	Vec3 velocity;
	Vec3 normalizedVelocity;
	Vec3 basePoint;
	int foundCollision;
	double nearestDistance;
	Vec3 intersectionPoint;
} CollisionPacket;

/* The lowest root of a*t^2 + b*t + c in (0, maxR), if any. */
static int getLowestRoot(double a, double b, double c, double maxR, double *root)
{
	double det = b * b - 4.0 * a * c;
	double sqrtD, r1, r2;
	if (det < 0.0 || a == 0.0)
		return 0;
	sqrtD = sqrt(det);
	r1 = (-b - sqrtD) / (2.0 * a);
	r2 = (-b + sqrtD) / (2.0 * a);
	if (r1 > r2) {
		double tmp = r2;
		r2 = r1;
		r1 = tmp;
	}
	if (r1 > 0.0 && r1 < maxR) {
		*root = r1;
		return 1;
	}
	if (r2 > 0.0 && r2 < maxR) {
		*root = r2;
		return 1;
	}
	return 0;
}

static int pointInTriangle(Vec3 p, Vec3 a, Vec3 b, Vec3 c, Vec3 normal)
{
	return vdot(vcross(vsub(b, a), vsub(p, a)), normal) >= 0.0
		&& vdot(vcross(vsub(c, b), vsub(p, b)), normal) >= 0.0
		&& vdot(vcross(vsub(a, c), vsub(p, c)), normal) >= 0.0;
}

static void checkTriangle(CollisionPacket *packet, Vec3 p1, Vec3 p2, Vec3 p3)
{
	Vec3 normal = vcross(vsub(p2, p1), vsub(p3, p1));
	double normalLength = vlength(normal);
	double signedDistToPlane, normalDotVelocity, t0, t1, t = 1.0;
	int embeddedInPlane = 0;
	int found = 0;
	Vec3 collisionPoint = p1;
	Vec3 base = packet->basePoint;
	Vec3 velocity = packet->velocity;

	/* A triangle with no area has no plane. */
	if (normalLength == 0.0)
		return;
	normal = vscale(normal, 1.0 / normalLength);

	/* Only a triangle facing the motion can be hit. */
	if (vdot(normal, packet->normalizedVelocity) > 0.0)
		return;

	signedDistToPlane = vdot(base, normal) - vdot(p1, normal);
	normalDotVelocity = vdot(normal, velocity);

	if (normalDotVelocity == 0.0) {
		/* Moving parallel to the plane: either always in touch with it or never. */
		if (fabs(signedDistToPlane) >= 1.0)
			return;
		embeddedInPlane = 1;
		t0 = 0.0;
		t1 = 1.0;
	} else {
		t0 = (-1.0 - signedDistToPlane) / normalDotVelocity;
		t1 = (1.0 - signedDistToPlane) / normalDotVelocity;
		if (t0 > t1) {
			double tmp = t1;
			t1 = t0;
			t0 = tmp;
		}
		if (t0 > 1.0 || t1 < 0.0)
			return;
		if (t0 < 0.0)
			t0 = 0.0;
		if (t1 > 1.0)
			t1 = 1.0;
	}

	/* The sphere meets the plane inside the triangle. */
	if (!embeddedInPlane) {
		Vec3 planeIntersectionPoint = vadd(vsub(base, normal), vscale(velocity, t0));
		if (pointInTriangle(planeIntersectionPoint, p1, p2, p3, normal)) {
			found = 1;
			t = t0;
			collisionPoint = planeIntersectionPoint;
		}
	}

	/* Otherwise it can only meet a vertex or an edge, and only earlier than t. */
	if (!found) {
		double velocitySquaredLength = vdot(velocity, velocity);
		double a, b, c, newT;
		Vec3 verts[3];
		int i;

		verts[0] = p1;
		verts[1] = p2;
		verts[2] = p3;

		a = velocitySquaredLength;
		for (i = 0; i < 3; i++) {
			Vec3 p = verts[i];
			b = 2.0 * vdot(velocity, vsub(base, p));
			c = vdot(vsub(p, base), vsub(p, base)) - 1.0;
			if (getLowestRoot(a, b, c, t, &newT)) {
				t = newT;
				found = 1;
				collisionPoint = p;
			}
		}

		for (i = 0; i < 3; i++) {
			Vec3 from = verts[i];
			Vec3 edge = vsub(verts[(i + 1) % 3], from);
			Vec3 baseToVertex = vsub(from, base);
			double edgeSquaredLength = vdot(edge, edge);
			double edgeDotVelocity = vdot(edge, velocity);
			double edgeDotBaseToVertex = vdot(edge, baseToVertex);

			a = edgeSquaredLength * -velocitySquaredLength
				+ edgeDotVelocity * edgeDotVelocity;
			b = edgeSquaredLength * (2.0 * vdot(velocity, baseToVertex))
				- 2.0 * edgeDotVelocity * edgeDotBaseToVertex;
			c = edgeSquaredLength * (1.0 - vdot(baseToVertex, baseToVertex))
				+ edgeDotBaseToVertex * edgeDotBaseToVertex;

			if (getLowestRoot(a, b, c, t, &newT)) {
				/* Where on the edge's line the sphere touches: it must be on the edge. */
				double f = (edgeDotVelocity * newT - edgeDotBaseToVertex) / edgeSquaredLength;
				if (f >= 0.0 && f <= 1.0) {
					t = newT;
					found = 1;
					collisionPoint = vadd(from, vscale(edge, f));
				}
			}
		}
	}

	if (found) {
		double distToCollision = t * vlength(velocity);
		if (!packet->foundCollision || distToCollision < packet->nearestDistance) {
			packet->nearestDistance = distToCollision;
			packet->intersectionPoint = collisionPoint;
			packet->foundCollision = 1;
		}
	}
}

static void checkTriangleAt(CollisionPacket *packet, const float *t)
{
	Vec3 r = packet->eRadius;
	checkTriangle(packet,
		vec3(t[0] / r.x, t[1] / r.y, t[2] / r.z),
		vec3(t[3] / r.x, t[4] / r.y, t[5] / r.z),
		vec3(t[6] / r.x, t[7] / r.y, t[8] / r.z));
}

/* Tests the packet's sweep against the level triangles and the door triangles. */
static void checkAll(CollisionPacket *packet, const float *tris, int triCount,
	const float *doorTris, int doorTriCount)
{
	int i;

	if (tris != NULL) {
		if (octreeRoot != NULL && tris == octreeGeom && triCount == octreeTriCount) {
			/* The world box of the swept ellipsoid, a little widened. */
			Vec3 r = packet->eRadius;
			Vec3 from = packet->basePoint;
			Vec3 to = vadd(from, packet->velocity);
			float min[3], max[3];
			double lo[3], hi[3], rr[3];

			lo[0] = fmin(from.x, to.x); hi[0] = fmax(from.x, to.x); rr[0] = r.x;
			lo[1] = fmin(from.y, to.y); hi[1] = fmax(from.y, to.y); rr[1] = r.y;
			lo[2] = fmin(from.z, to.z); hi[2] = fmax(from.z, to.z); rr[2] = r.z;
			for (i = 0; i < 3; i++) {
				double margin = 0.01 + 0.001 * (fabs(lo[i]) + fabs(hi[i])) * rr[i];
				min[i] = (float) ((lo[i] - 1.0) * rr[i] - margin);
				max[i] = (float) ((hi[i] + 1.0) * rr[i] + margin);
			}

			octreeFoundCount = 0;
			queryNode(octreeRoot, min, max);
			/* Buffer order, as when every triangle is tested. */
			qsort(octreeFound, octreeFoundCount, sizeof(int), compareInts);
			for (i = 0; i < octreeFoundCount; i++)
				checkTriangleAt(packet, tris + octreeFound[i] * 9);
		} else {
			for (i = 0; i < triCount; i++)
				checkTriangleAt(packet, tris + i * 9);
		}
	}

	if (doorTris != NULL) {
		for (i = 0; i < doorTriCount; i++)
			checkTriangleAt(packet, doorTris + i * 9);
	}
}

static void startSweep(CollisionPacket *packet, Vec3 pos, Vec3 vel)
{
	packet->velocity = vel;
	packet->normalizedVelocity = vnormalize(vel);
	packet->basePoint = pos;
	packet->foundCollision = 0;
	packet->nearestDistance = 0.0;
}

/*
 * Moves from pos by vel (ellipsoid space). Stops just short of the first contact; when slide is
 * set, the rest of the move slides along the contact plane, a few times at most.
 */
static Vec3 collideWithWorld(CollisionPacket *packet, Vec3 pos, Vec3 vel, int slide,
	const float *tris, int triCount, const float *doorTris, int doorTriCount)
{
	int depth;

	for (depth = 0; depth < MAX_SLIDES; depth++) {
		Vec3 destinationPoint, newBasePoint, slidePlaneNormal, newDestinationPoint, newVelocity;
		double distToSlidePlane;

		/* A slide shorter than the gap kept to the wall is not worth another sweep. */
		if (depth > 0 ? vlength(vel) < VERY_CLOSE_DISTANCE : vlength(vel) == 0.0)
			return pos;

		startSweep(packet, pos, vel);
		checkAll(packet, tris, triCount, doorTris, doorTriCount);

		if (!packet->foundCollision)
			return vadd(pos, vel);

		destinationPoint = vadd(pos, vel);
		newBasePoint = pos;

		if (packet->nearestDistance >= VERY_CLOSE_DISTANCE) {
			Vec3 direction = vnormalize(vel);
			newBasePoint = vadd(pos, vscale(direction, packet->nearestDistance - VERY_CLOSE_DISTANCE));
			/* Keep the contact point as far ahead as the sphere stops short. */
			packet->intersectionPoint = vsub(packet->intersectionPoint,
				vscale(direction, VERY_CLOSE_DISTANCE));
		}

		if (!slide)
			return newBasePoint;

		slidePlaneNormal = vnormalize(vsub(newBasePoint, packet->intersectionPoint));
		distToSlidePlane = vdot(vsub(destinationPoint, packet->intersectionPoint), slidePlaneNormal);
		newDestinationPoint = vsub(destinationPoint, vscale(slidePlaneNormal, distToSlidePlane));
		newVelocity = vsub(newDestinationPoint, packet->intersectionPoint);

		pos = newBasePoint;
		vel = newVelocity;
	}

	return pos;
}

static const float *bufferFloats(JNIEnv *env, jobject buffer)
{
	if (buffer == NULL)
		return NULL;
	return (const float *) (*env)->GetDirectBufferAddress(env, buffer);
}

static void collide(JNIEnv *env, jfloatArray position, jfloatArray velocity, jfloatArray ellipsoidRadius,
	jobject verts, jint triCount, jobject doorVerts, jint doorTriCount, jfloatArray result, int slide)
{
	float p[3], v[3], r[3], out[3];
	CollisionPacket packet;
	Vec3 ePos, eVel, eOut;

	(*env)->GetFloatArrayRegion(env, position, 0, 3, p);
	(*env)->GetFloatArrayRegion(env, velocity, 0, 3, v);
	(*env)->GetFloatArrayRegion(env, ellipsoidRadius, 0, 3, r);

	packet.eRadius = vec3(r[0], r[1], r[2]);
	ePos = vec3(p[0] / packet.eRadius.x, p[1] / packet.eRadius.y, p[2] / packet.eRadius.z);
	eVel = vec3(v[0] / packet.eRadius.x, v[1] / packet.eRadius.y, v[2] / packet.eRadius.z);

	eOut = collideWithWorld(&packet, ePos, eVel, slide,
		bufferFloats(env, verts), triCount, bufferFloats(env, doorVerts), doorTriCount);

	out[0] = (float) (eOut.x * packet.eRadius.x);
	out[1] = (float) (eOut.y * packet.eRadius.y);
	out[2] = (float) (eOut.z * packet.eRadius.z);
	(*env)->SetFloatArrayRegion(env, result, 0, 3, out);
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_buildOctree(JNIEnv *env, jclass clazz,
	jobject geom, jint vertexCount, jfloat cellSize)
{
	/* The caller passes the vertex count: three per triangle. */
	buildTree(bufferFloats(env, geom), vertexCount / 3, cellSize);
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_freeOctree(JNIEnv *env, jclass clazz)
{
	releaseOctree();
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_interpolateVerts(JNIEnv *env, jclass clazz,
	jobject src, jobject dst, jobject result, jint mix, jint len)
{
	const jint *s = (*env)->GetDirectBufferAddress(env, src);
	const jint *d = (*env)->GetDirectBufferAddress(env, dst);
	jint *out = (*env)->GetDirectBufferAddress(env, result);
	int i;

	for (i = 0; i < len; i++)
		out[i] = s[i] + (jint) (((jlong) (d[i] - s[i]) * mix) >> 16);
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_interpolateVerts2(JNIEnv *env, jclass clazz,
	jintArray src, jintArray dst, jintArray result, jint mix, jint len)
{
	jint *s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	jint *d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
	jint *out = (*env)->GetPrimitiveArrayCritical(env, result, NULL);
	int i;

	for (i = 0; i < len; i++)
		out[i] = s[i] + (jint) (((jlong) (d[i] - s[i]) * mix) >> 16);

	(*env)->ReleasePrimitiveArrayCritical(env, result, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, dst, d, JNI_ABORT);
	(*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_zalretra_nativeutils_NativeUtils_getMaxZ(JNIEnv *env, jclass clazz,
	jobject verts, jint len)
{
	const jint *v = (*env)->GetDirectBufferAddress(env, verts);
	jint maxZ = 0;
	int i;

	for (i = 2; i < len; i += 3) {
		if (i == 2 || v[i] > maxZ)
			maxZ = v[i];
	}
	return maxZ;
}

JNIEXPORT jboolean JNICALL Java_com_zalretra_nativeutils_NativeUtils_collideMovingSphereMesh(JNIEnv *env, jclass clazz,
	jfloatArray position, jfloatArray newPosition, jfloat radius, jobject verts, jint triCount, jobject doorVerts, jint doorTriCount)
{
	float start[3], end[3];
	CollisionPacket packet;
	Vec3 eVel;

	(*env)->GetFloatArrayRegion(env, position, 0, 3, start);
	(*env)->GetFloatArrayRegion(env, newPosition, 0, 3, end);

	packet.eRadius = vec3(radius, radius, radius);
	eVel = vec3((end[0] - start[0]) / radius, (end[1] - start[1]) / radius, (end[2] - start[2]) / radius);
	/* A sphere that does not move sweeps nothing. */
	if (vlength(eVel) == 0.0)
		return JNI_FALSE;

	startSweep(&packet, vec3(start[0] / radius, start[1] / radius, start[2] / radius), eVel);
	checkAll(&packet, bufferFloats(env, verts), triCount, bufferFloats(env, doorVerts), doorTriCount);

	return packet.foundCollision ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_collideClamp(JNIEnv *env, jclass clazz,
	jfloatArray position, jfloatArray velocity, jfloatArray ellipsoidRadius, jobject verts, jint triCount,
	jobject doorVerts, jint doorTriCount, jfloatArray result)
{
	collide(env, position, velocity, ellipsoidRadius, verts, triCount, doorVerts, doorTriCount, result, 0);
}

JNIEXPORT void JNICALL Java_com_zalretra_nativeutils_NativeUtils_collideSlide(JNIEnv *env, jclass clazz,
	jfloatArray position, jfloatArray velocity, jfloatArray ellipsoidRadius, jobject verts, jint triCount,
	jobject doorVerts, jint doorTriCount, jfloatArray result)
{
	collide(env, position, velocity, ellipsoidRadius, verts, triCount, doorVerts, doorTriCount, result, 1);
}
