/*
 * Resolves a bg.g_2 to an lf.e_2 by three routes tried in order: a lookup in the resolver cache by
 * fqName for SOURCE inputs, a name lookup in the resolved outer class's I0() scope, or the package
 * fragment found for the fqName's parent.
 */
package tg;

import bg.d0_2;

import ke.p_2;

import lf.h_2;

import vf.g_2;

import xe.k_2;

/**
 * A service class to convert Java classes into Kotlin classes.
 */
public final class c_2 {

    private final xf.f_2 a;

    public final xf.f_2 a() {
        return a;
    }

    private final g_2 b;

    public c_2(xf.f_2 packageFragmentProvider, g_2 javaResolverCache) {
        k_2.f(packageFragmentProvider, "packageFragmentProvider");
        k_2.f(javaResolverCache, "javaResolverCache");
        this.a = packageFragmentProvider;
        this.b = javaResolverCache;
    }

    /**
     * Nested inputs recurse up the s() chain, so an unresolved outer level gives null; an input
     * with no SOURCE fqName, no outer class and no fqName also gives null.
     */
    public final lf.e_2 b(bg.g_2 javaClass) {
        k_2.f(javaClass, "javaClass");

        kg.c_2 fqName = javaClass.d();
        if ((fqName != null) && (javaClass.O() == d0_2.SOURCE)) {
            return this.b.d(fqName);
        }
        bg.g_2 outerClass = javaClass.s();
        if (outerClass != null) {
            lf.e_2 outerClassDescriptor = this.b(outerClass);
            vg.k_2 memberScope = null;

            if (outerClassDescriptor != null) {
                memberScope = outerClassDescriptor.I0();
            }

            h_2 classifier = null;
            if (memberScope != null) {
                classifier = memberScope.e(javaClass.getName(), tf.d_2.FROM_JAVA_LOADER);
            }
            // A classifier that is not an lf.e_2 is returned as null.
            return classifier instanceof lf.e_2 ? (lf.e_2) classifier : null;
        }
        if (fqName != null) {
            kg.c_2 parent = fqName.e();
            k_2.e(parent, "fqName.parent()");
            // Only the fragment that p_2.V picks from a.b(parent) is tried.
            yf.h_2 packageFragment = (yf.h_2) p_2.V(this.a.b(parent));
            if (packageFragment != null) {
                return packageFragment.W0(javaClass);
            }
            return null;
        }
        return null;
    }
}
