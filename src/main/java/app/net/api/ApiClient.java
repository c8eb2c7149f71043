package app.net.api;

import d.i.c.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import u.d0;
import u.z;

import x.c;
import x.c0;
import x.e;
import x.h;
import x.h0.a.g;
import x.u_2;
import x.y;

public class ApiClient {

    public static ApiClient instance;

    public static ApiClient getInstance()
    {
        if(instance == null)
            instance = new ApiClient();
        return instance;
    }

    public c0 retrofit;

    public ApiClient() {
        // HTTP logging is switched off
        u.r0.a loggingInterceptor = new u.r0.a();
        u.r0.a.a_2 level = u.r0.a.a_2.NONE;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.c = level;

        d0.b httpClient = new d0.b();
        httpClient.e.add(loggingInterceptor);

        y platform = y.c;
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        Objects.requireNonNull("http://temp.server.example:2020/api/v1/", "baseUrl == null");
        z baseUrl = z.d("http://temp.server.example:2020/api/v1/");
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.f;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        j_2 gson = new j_2();
        converterFactories.add((h.a) Objects.requireNonNull(new x.i0.a.a(gson), "factory == null"));
        callAdapterFactories.add((e.a) Objects.requireNonNull(new g(null, false), "factory == null"));
        u.j_2.a callFactory = Objects.requireNonNull((u.j_2.a) Objects.requireNonNull(new d0(httpClient), "client == null"),
                "factory == null");
        u.j_2.a client = callFactory == null ? new d0() : callFactory;
        Executor executor = platform.a();
        List adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.addAll(platform.a(executor));
        List converters = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
        converters.add(new c());
        converters.addAll(converterFactories);
        converters.addAll(platform.a ? Collections.singletonList(u_2.a) : Collections.emptyList());

        this.retrofit = new c0(client, baseUrl, Collections.unmodifiableList(converters),
                Collections.unmodifiableList(adapterFactories), executor, false);
    }

    public BackendApi createApi() {
        return retrofit.a(BackendApi.class);
    }
}
