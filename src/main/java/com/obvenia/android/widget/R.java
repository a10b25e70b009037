package com.obvenia.android.widget;

public final class R {
    public static final class attr {
        public static final int worksKeep = 2130772176;
        public static final int worksRatioHorizontal = 2130772174;
        public static final int worksRatioVertical = 2130772175;
    }
    public static final class id {
        public static final int height = 2131361835;
        public static final int width = 2131361836;
    }
    public static final class styleable {
        public static final int[] ConstrainedFrameLayout = { 2130772174, 2130772175, 2130772176 };
        public static final int ConstrainedFrameLayout_worksKeep = 2;
        public static final int ConstrainedFrameLayout_worksRatioHorizontal = 0;
        public static final int ConstrainedFrameLayout_worksRatioVertical = 1;
    }
}
