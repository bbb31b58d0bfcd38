package com.brarotra.highlord.obratro.guopan;

public final class R {
    public static final class string {
        public static final int usdk_note_info = 0x7f040057;
    }
}
