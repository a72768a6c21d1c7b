package app.player;

import java.util.List;

import u3.s_2;

import media.a2_2;
import media.h1_2;
import media.j1_2;
import media.k1_2;
import media.n_2;
import media.w0_2;
import media.x0_2;
import media.z1_2;

public class NoOpPlayerListener implements k1_2.d_2 {
    public NoOpPlayerListener(ExoPlayerController exoPlayerController, final PlaybackCallback playbackCallback) {
    }

    @Override
    public void A(boolean flag) {
    }

    @Override
    public void B(int value) {
    }

    @Override
    public void C(z1_2 data, int value) {
    }

    @Override
    public void E(j1_2 parameters) {
    }

    @Override
    public void F(w0_2 item, int value) {
    }

    @Override
    public void G(int value) {
    }

    @Override
    public void H(k1_2.b_2 commands) {
    }

    @Override
    public void I(boolean flag) {
    }

    @Override
    public void J() {
    }

    @Override
    public void K() {
    }

    @Override
    public void M(h1_2 error) {
    }

    @Override
    public void N(k1_2 player, k1_2.c_2 events) {
    }

    @Override
    public void R(x0_2 data) {
    }

    @Override
    public void T(int value) {
    }

    @Override
    public void U(boolean flag, int value) {
    }

    @Override
    public void X(n_2 data) {
    }

    @Override
    public void a0(boolean flag) {
    }

    @Override
    public void c0(int first, int second) {
    }

    @Override
    public void d(r2.a_2 data) {
    }

    @Override
    public void e0(a2_2 data) {
    }

    @Override
    public void i(boolean flag) {
    }

    @Override
    public void i0(h1_2 error) {
    }

    @Override
    public void k(List list) {
    }

    @Override
    public void l0(k1_2.e_2 oldPosition, k1_2.e_2 newPosition, int value) {
    }

    @Override
    public void n0(int value, boolean flag) {
    }

    @Override
    public void o(s_2 data) {
    }

    @Override
    public void o0(boolean flag) {
    }

    @Override
    public void q(g3.d_2 data) {
    }

    @Override
    public void y(int value) {
    }

    @Override
    public void z(boolean flag, int value) {
    }
}
