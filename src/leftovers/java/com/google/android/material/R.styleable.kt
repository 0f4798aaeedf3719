/*
 * Declares fixed integer arrays, one per named group, and keeps them as static JVM fields through
 * @JvmField, so Java callers read them directly rather than through getters. Backticks make the
 * object's JVM class name literally R$styleable, which is the binary name a nested class styleable
 * of R would have. No code here reads or changes the arrays. Within each array the values ascend,
 * and an entry is found only by its position, so inserting or removing a value shifts every later
 * position. Several values recur across groups.
 */
package com.google.android.material

object `R$styleable` {
        @JvmField val AppBarLayout_Layout = intArrayOf(
            2130903664,
        2130903665,
        2130903666)
        /**
         * Twenty-two values. It shares 2130903114 with MaterialButton and SnackbarLayout, and
         * 16843039 with Chip, SnackbarLayout and TextInputLayout.
         */
        @JvmField val BottomSheetBehavior_Layout = intArrayOf(
            16843039,
        16843040,
        16843840,
        2130903114,
        2130903128,
        2130903129,
        2130903130,
        2130903131,
        2130903132,
        2130903134,
        2130903135,
        2130903136,
        2130903500,
        2130903695,
        2130903696,
        2130903697,
        2130903812,
        2130903814,
        2130903815,
        2130903818,
        2130903894,
        2130903897)
        /**
         * Forty-two values, seven of them below 2130903000. The first one opens MaterialTextView
         * and ThemeEnforcement as well, and 16842901 and 16842904 also appear in TextAppearance.
         */
        @JvmField val Chip = intArrayOf(
            16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130903199,
        2130903200,
        2130903204,
        2130903205,
        2130903207,
        2130903208,
        2130903209,
        2130903211,
        2130903212,
        2130903213,
        2130903214,
        2130903215,
        2130903216,
        2130903217,
        2130903222,
        2130903223,
        2130903224,
        2130903226,
        2130903240,
        2130903241,
        2130903242,
        2130903243,
        2130903244,
        2130903245,
        2130903246,
        2130903415,
        2130903513,
        2130903527,
        2130903533,
        2130903876,
        2130903894,
        2130903897,
        2130903904,
        2130904044,
        2130904059)
        /**
         * Shares 2130903891 and 2130903913 with MaterialButtonToggleGroup.
         */
        @JvmField val ChipGroup = intArrayOf(
            2130903198,
        2130903218,
        2130903219,
        2130903220,
        2130903891,
        2130903912,
        2130903913)
        @JvmField val ClockFaceView = intArrayOf(
            2130903236,
        2130903239)
        @JvmField val ClockHandView = intArrayOf(
            2130903237,
        2130903726,
        2130903892)
        @JvmField val ExtendedFloatingActionButton_Behavior_Layout = intArrayOf(
            2130903126,
        2130903127)
        /**
         * Its single value is the same one that opens
         * ExtendedFloatingActionButton_Behavior_Layout.
         */
        @JvmField val FloatingActionButton_Behavior_Layout = intArrayOf(
            2130903126)
        @JvmField val FlowLayout = intArrayOf(
            2130903578,
        2130903672)
        @JvmField val ForegroundLinearLayout = intArrayOf(
            16843017,
        16843264,
        2130903497)
        @JvmField val MaterialAutoCompleteTextView = intArrayOf(
            16843296,
        2130903909,
        2130903910)
        /**
         * Twenty-one values. 2130903114, 2130903115 and 2130903401 recur in SnackbarLayout, and
         * its four values from 16843191 to 16843194 open MaterialCalendarItem in the same order.
         */
        @JvmField val MaterialButton = intArrayOf(
            16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130903114,
        2130903115,
        2130903331,
        2130903401,
        2130903525,
        2130903528,
        2130903530,
        2130903532,
        2130903534,
        2130903535,
        2130903876,
        2130903894,
        2130903897,
        2130903946,
        2130903947)
        @JvmField val MaterialButtonToggleGroup = intArrayOf(
            2130903197,
        2130903891,
        2130903913)
        @JvmField val MaterialCalendar = intArrayOf(
            16843277,
        2130903356,
        2130903357,
        2130903358,
        2130903359,
        2130903798,
        2130903860,
        2130904161,
        2130904162,
        2130904163)
        @JvmField val MaterialCalendarItem = intArrayOf(
            16843191,
        16843192,
        16843193,
        16843194,
        2130903559,
        2130903571,
        2130903572,
        2130903579,
        2130903580,
        2130903584)
        /**
         * MaterialRadioButton holds exactly this array's first and last values.
         */
        @JvmField val MaterialCheckBox = intArrayOf(
            2130903170,
        2130903191,
        2130904133)
        @JvmField val MaterialRadioButton = intArrayOf(
            2130903170,
        2130904133)
        /**
         * Holds only the two values that also sit inside BottomSheetBehavior_Layout, Chip,
         * MaterialButton and TextInputLayout.
         */
        @JvmField val MaterialShape = intArrayOf(
            2130903894,
        2130903897)
        @JvmField val MaterialTextAppearance = intArrayOf(
            16843958,
        16844159,
        2130903671)
        /**
         * Its last two values match the last two of MaterialTextAppearance.
         */
        @JvmField val MaterialTextView = intArrayOf(
            16842804,
        16844159,
        2130903671)
        @JvmField val MaterialToolbar = intArrayOf(
            2130903691,
        2130903693,
        2130903792,
        2130903955,
        2130904085)
        @JvmField val RadialViewGroup = intArrayOf(
            2130903726)
        @JvmField val ScrollingViewBehavior_Layout = intArrayOf(
            2130903133)
        @JvmField val ShapeAppearance = intArrayOf(
            2130903326,
        2130903327,
        2130903328,
        2130903329,
        2130903330,
        2130903332,
        2130903333,
        2130903334,
        2130903335,
        2130903336)
        @JvmField val SnackbarLayout = intArrayOf(
            16843039,
        2130903076,
        2130903089,
        2130903111,
        2130903114,
        2130903115,
        2130903401,
        2130903736)
        /**
         * Sixteen values, twelve of them below 2130903000.
         */
        @JvmField val TextAppearance = intArrayOf(
            16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130903484,
        2130903493,
        2130903999,
        2130904054)
        @JvmField val TextInputEditText = intArrayOf(
            2130904049)
        /**
         * Sixty-seven values, the longest array here; seven of them lie below 2130903000.
         */
        @JvmField val TextInputLayout = intArrayOf(
            16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130903147,
        2130903148,
        2130903149,
        2130903150,
        2130903151,
        2130903152,
        2130903153,
        2130903154,
        2130903155,
        2130903156,
        2130903157,
        2130903337,
        2130903338,
        2130903339,
        2130903340,
        2130903341,
        2130903342,
        2130903407,
        2130903408,
        2130903409,
        2130903410,
        2130903411,
        2130903412,
        2130903416,
        2130903417,
        2130903418,
        2130903419,
        2130903420,
        2130903421,
        2130903422,
        2130903425,
        2130903508,
        2130903509,
        2130903510,
        2130903511,
        2130903516,
        2130903517,
        2130903518,
        2130903519,
        2130903822,
        2130903823,
        2130903824,
        2130903825,
        2130903826,
        2130903835,
        2130903836,
        2130903837,
        2130903844,
        2130903845,
        2130903846,
        2130903894,
        2130903897,
        2130903932,
        2130903933,
        2130903934,
        2130903935,
        2130903936,
        2130903959,
        2130903960,
        2130903961)
        /**
         * Shares its first value with Chip and MaterialTextView.
         */
        @JvmField val ThemeEnforcement = intArrayOf(
            16842804,
        2130903413,
        2130903414)
    }
