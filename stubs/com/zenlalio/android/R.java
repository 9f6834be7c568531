package com.zenlalio.android;

/**
 * Stand-in for the phone maker's framework resource class com.zenlalio.android.R, which is not
 * available off the device. It holds only the styleable CheckedMultiTextView reads; its attributes
 * are declared by the app itself (res/values/attrs.xml).
 */
public final class R {

    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        /** [0] the inner layout, [1] the check mark / activated background flags. */
        public static final int[] YLCheckedTextView =
                com.zenlalio.coolshare.R.styleable.YLCheckedTextView;
    }
}
