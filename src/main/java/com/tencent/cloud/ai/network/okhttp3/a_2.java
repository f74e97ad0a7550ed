package com.tencent.cloud.ai.network.okhttp3;

import java.io.IOException;

/**
 * Cloneable only marks support for Object.clone and declares no method itself.
 */
public interface a_2 extends Cloneable {
    f_2 a();

    void a(b_2 callback);

    h b() throws IOException;

    void c();

    boolean d();

    boolean e();

    com.tencent.cloud.ai.network.okio.x f();

    a_2 g();
}
