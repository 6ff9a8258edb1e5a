/*
 * Declares eight methods, each taking a g_2 context and an lf.e_2 descriptor; four fill a passed
 * result collection, three return name lists and one returns a c0_2. The constant a exposes the
 * a_2 singleton, whose a() returns one shared tg.a_2 built from p_2.i().
 */
package tg;

import java.util.Collection;
import java.util.List;

import ke.p_2;

import lf.z0_2;

import of.c0_2;

import xf.g_2;

public interface f_2 {

    a_2 a = a_2.a;

    void a(g_2 context, lf.e_2 classDescriptor, kg.f_2 name, List<lf.e_2> result);

    void b(g_2 context, lf.e_2 classDescriptor, List<lf.d_2> result);

    List<kg.f_2> c(g_2 context, lf.e_2 classDescriptor);

    void d(g_2 context, lf.e_2 classDescriptor, kg.f_2 name, Collection<z0_2> result);

    c0_2 e(g_2 context, lf.e_2 classDescriptor, c0_2 descriptor);

    void f(g_2 context, lf.e_2 classDescriptor, kg.f_2 name, Collection<z0_2> result);

    List<kg.f_2> g(g_2 context, lf.e_2 classDescriptor);

    List<kg.f_2> h(g_2 context, lf.e_2 classDescriptor);

    final class a_2 {

        static final a_2 a = new a_2();

        private static final tg.a_2 b = new tg.a_2(p_2.i());

        public final tg.a_2 a() {
            return b;
        }

        private a_2() {
        }
    }
}
