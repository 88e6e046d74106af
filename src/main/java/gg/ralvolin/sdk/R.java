package gg.ralvolin.sdk;

public final class R
{
    private R() {}

    // aapt resource value: 0x7f0f0115
    public static final class style
    {
        public static final int Theme_Transparent = ((int)0x7f0f0115);

        private style() {}
    }
}
