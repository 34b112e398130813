package app.repo;

import c.b.f;
import c.b.m.b_2;
import c.b.o.d_2;
import c.b.o.e_2;

public class RxUtil {

    /**
     * Declared to throw Exception, so every caller must catch or rethrow it.
     */
    public static b_2 subscribe(String value, d_2 consumer, e_2 mapper) throws Exception {
        return f.a(value)
                .a(mapper)
                .a(c.b.l.b.a_2.a())
                .b(c.b.s.b_2.a())
                .a(consumer);
    }


    public static void dispose(b_2 disposable) {
        // Accepts null and already disposed handles, so repeated calls are harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
