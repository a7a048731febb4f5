package app.rx.single;

import N3.q_2;
import N3.r_2;
import T3.b_2;

public final class ReturnFalseSingle extends q_2 {
    @Override
    public final void b(r_2 downstream) {
        // Downstream receives this before onSuccess, and the result is always FALSE, delivered on
        // the calling thread.
        downstream.a(b_2.INSTANCE);
        downstream.onSuccess(Boolean.FALSE);
    }
}
