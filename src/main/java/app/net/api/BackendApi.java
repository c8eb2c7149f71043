package app.net.api;

import app.net.model.FileInfo;
import app.net.model.StatusResponse;
import app.net.model.TokenResponse;

import u.c0;
import u.m0;

import x.b0;
import x.j0.e;
import x.j0.h;
import x.j0.j_2;
import x.j0.m_2;
import x.j0.o_2;
import x.j0.q_2;

import q.c.u_2;

public interface BackendApi {

    @m_2("auth")
    u_2<TokenResponse> authenticate(@x.j0.a TokenResponse tokenResponse);

    @j_2
    @m_2("upload")
    u_2<FileInfo> uploadFile(@h("Authorization") String auth, @o_2 c0.b filePart);

    @e("ok")
    u_2<StatusResponse> checkStatus();

    @e("download/{id}")
    u_2<b0<m0>> downloadFile(@h("Authorization") String token, @q_2("id") String id);

}
