package com.selradex.immersivejewelry.client.workstation.render;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/**
 * A convex solid made of flat faces. It can be clipped by planes, with each cut capped by a new
 * face, and scaled non-uniformly.
 */
public final class Polyhedron {
    /** Face tags. */
    public static final int ROUGH = -1;
    public static final int TABLE = -2;
    public static final int PAVILION = -3;
    public static final int GIRDLE = -4;
    public static final int CHIP = -5;

    /** One planar face: its corners in order, its outward normal and its tag. */
    public record Face(List<Vector3f> points, Vector3f normal, int tag) {
    }

    private final List<Face> faces;

    private Polyhedron(List<Face> faces) {
        this.faces = faces;
    }

    public List<Face> faces() {
        return faces;
    }

    /** An axis-aligned box centred on the origin with the given half-extents, every face given {@code tag}. */
    public static Polyhedron box(float hx, float hy, float hz, int tag) {
        Vector3f[] c = {
            new Vector3f(-hx, -hy, -hz), new Vector3f(hx, -hy, -hz),
            new Vector3f(hx, hy, -hz), new Vector3f(-hx, hy, -hz),
            new Vector3f(-hx, -hy, hz), new Vector3f(hx, -hy, hz),
            new Vector3f(hx, hy, hz), new Vector3f(-hx, hy, hz)
        };
        List<Face> faces = new ArrayList<>();
        // Corners are wound so (p1 - p0) × (p2 - p0) points along the face normal, which is
        // counter-clockwise seen from outside. The cap made in clip follows the same rule.
        faces.add(face(new Vector3f(0, 0, -1), tag, c[1], c[0], c[3], c[2]));
        faces.add(face(new Vector3f(0, 0, 1), tag, c[4], c[5], c[6], c[7]));
        faces.add(face(new Vector3f(-1, 0, 0), tag, c[0], c[4], c[7], c[3]));
        faces.add(face(new Vector3f(1, 0, 0), tag, c[5], c[1], c[2], c[6]));
        faces.add(face(new Vector3f(0, 1, 0), tag, c[3], c[7], c[6], c[2]));
        faces.add(face(new Vector3f(0, -1, 0), tag, c[4], c[0], c[1], c[5]));
        return new Polyhedron(faces);
    }

    private static Face face(Vector3f normal, int tag, Vector3f... points) {
        List<Vector3f> list = new ArrayList<>();
        for (Vector3f p : points) list.add(new Vector3f(p));
        return new Face(list, normal, tag);
    }

    /** The farthest the solid reaches along {@code direction} — its support in that direction. */
    public float support(Vector3f direction) {
        // With no faces the result stays at -Float.MAX_VALUE. Checking vertices is enough because
        // the solid is convex.
        float max = -Float.MAX_VALUE;
        for (Face f : faces) {
            for (Vector3f p : f.points()) max = Math.max(max, p.dot(direction));
        }
        return max;
    }

    /** The radius at which this solid's surface lies along {@code direction}, or 0 if no face lies ahead
     * along it. The solid must be convex so its surface is a single shell. */
    public float surfaceRadius(Vector3f direction) {
        // Each face turned toward direction gives the ray distance (n·p0)/(n·d), and the nearest
        // of these is where a ray from the origin leaves the solid. For a box of half-extent 1 and
        // d = (0.707, 0.707, 0), both side faces give about 1.414.
        float radius = Float.POSITIVE_INFINITY;
        for (Face face : faces) {
            float along = face.normal().dot(direction);
            if (along > 1.0e-6f && !face.points().isEmpty()) {
                radius = Math.min(radius, face.normal().dot(face.points().get(0)) / along);
            }
        }
        // A negative distance means the origin lies outside that face, so it is clamped to 0.
        return Float.isFinite(radius) ? Math.max(0.0f, radius) : 0.0f;
    }

    /** Clip away everything above the plane n·p = offset and cap the break with one face of {@code tag}.
     * Returns the solid unchanged if the plane misses it. Points within 1e-6 of the plane count as on it. */
    public Polyhedron clip(Vector3f normal, float offset, int tag) {
        // The normal is normalised so offset is a true distance, whatever the length of the given
        // normal.
        Vector3f n = new Vector3f(normal).normalize();
        List<Face> out = new ArrayList<>();
        List<Vector3f> cut = new ArrayList<>();
        boolean changed = false;
        for (Face f : faces) {
            List<Vector3f> pts = f.points();
            List<Vector3f> kept = new ArrayList<>();
            int count = pts.size();
            for (int i = 0; i < count; i++) {
                Vector3f a = pts.get(i);
                Vector3f b = pts.get((i + 1) % count);
                float da = a.dot(n) - offset;
                float db = b.dot(n) - offset;
                // A vertex this close is moved exactly onto the plane so the kept face and the cap
                // agree. b gets the same snap when it comes round as a.
                if (Math.abs(da) < 1.0e-6f) {
                    a = new Vector3f(a).sub(new Vector3f(n).mul(da));
                    da = 0.0f;
                }
                if (Math.abs(db) < 1.0e-6f) db = 0.0f;
                if (da <= 0.0f) kept.add(a);
                else changed = true;
                // An on-plane vertex is added once for each face that shares it, and cap removes
                // the duplicates.
                if (da == 0.0f) cut.add(new Vector3f(a));
                // Only a strict sign change adds a crossing, so t lies inside (0, 1). For example
                // da = 0.5 and db = -1.5 give t = 0.25.
                if (da < 0.0f && db > 0.0f || da > 0.0f && db < 0.0f) {
                    float t = da / (da - db);
                    Vector3f p = new Vector3f(a).lerp(b, t);
                    kept.add(p);
                    cut.add(p);
                }
            }
            if (kept.size() >= 3) out.add(new Face(kept, f.normal(), f.tag()));
        }
        // If no vertex lies above the plane, the same instance is returned with no cap, even where
        // the plane touches the solid.
        if (!changed) return this;
        if (cut.size() >= 3) {
            List<Vector3f> polygon = cap(cut, n);
            // A plane grazing only an edge yields collinear cut points, and hasArea keeps that
            // zero-area cap out.
            if (polygon.size() >= 3 && hasArea(polygon)) out.add(new Face(polygon, new Vector3f(n), tag));
        }
        return new Polyhedron(out);
    }

    /** Whether any fan triangle from the first point has non-zero area. */
    private static boolean hasArea(List<Vector3f> points) {
        Vector3f origin = points.get(0);
        for (int i = 1; i + 1 < points.size(); i++) {
            if (new Vector3f(points.get(i)).sub(origin)
                    .cross(new Vector3f(points.get(i + 1)).sub(origin)).lengthSquared() > 1.0e-12f) {
                return true;
            }
        }
        return false;
    }

    /** The loop of cut points that forms the cap face seen from outside, wound counter-clockwise. */
    private static List<Vector3f> cap(List<Vector3f> points, Vector3f n) {
        Vector3f centre = new Vector3f();
        for (Vector3f p : points) centre.add(p);
        centre.div(points.size());
        // The helper axis avoids y when n is nearly parallel to it, where the cross product would
        // vanish.
        Vector3f u = Math.abs(n.y) < 0.9f
            ? new Vector3f(0, 1, 0).cross(n).normalize()
            : new Vector3f(1, 0, 0).cross(n).normalize();
        // u, v and n form a right-handed frame, so sorting by increasing angle winds the loop
        // counter-clockwise seen from the +n side, the outside.
        Vector3f v = new Vector3f(n).cross(u).normalize();
        List<Vector3f> unique = new ArrayList<>();
        for (Vector3f p : points) {
            boolean seen = false;
            for (Vector3f q : unique) {
                if (q.distanceSquared(p) < 1.0e-12f) {
                    seen = true;
                    break;
                }
            }
            if (!seen) unique.add(p);
        }
        unique.sort((a, b) -> {
            Vector3f da = new Vector3f(a).sub(centre);
            Vector3f db = new Vector3f(b).sub(centre);
            double aa = Math.atan2(da.dot(v), da.dot(u));
            double ab = Math.atan2(db.dot(v), db.dot(u));
            return Double.compare(aa, ab);
        });
        return unique;
    }

    /** A copy scaled componentwise about the origin, normals transformed by the inverse scale. */
    public Polyhedron scaled(float sx, float sy, float sz) {
        List<Face> out = new ArrayList<>(faces.size());
        for (Face f : faces) {
            List<Vector3f> pts = new ArrayList<>(f.points().size());
            for (Vector3f p : f.points()) pts.add(new Vector3f(p.x * sx, p.y * sy, p.z * sz));
            // Dividing by the scale keeps normals perpendicular to the stretched faces: scaling x
            // by 2 turns (1, 1, 0)/√2 toward (0.5, 1, 0). Every factor must be non-zero.
            Vector3f n = new Vector3f(f.normal().x / sx, f.normal().y / sy, f.normal().z / sz).normalize();
            out.add(new Face(pts, n, f.tag()));
        }
        return new Polyhedron(out);
    }
}
