package com.pl.whellview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int isCyclic = 2130903190;
        public static final int isEnable = 2130903191;
        public static final int itemNumber = 2130903193;
        public static final int lineColor = 2130903204;
        public static final int lineHeight = 2130903205;
        public static final int maskDarkColor = 2130903219;
        public static final int maskLightColor = 2130903220;
        public static final int noEmpty = 2130903227;
        public static final int normalTextColor = 2130903228;
        public static final int normalTextSize = 2130903229;
        public static final int selectedTextColor = 2130903289;
        public static final int selectedTextSize = 2130903290;
        public static final int unitHeight = 2130903354;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099728;
        public static final int activity_vertical_margin = 2131099730;
        public static final int dimen_10 = 2131099738;
        public static final int dimen_12 = 2131099739;
        public static final int dimen_20 = 2131099740;
        public static final int dimen_40 = 2131099741;
        public static final int dimen_44 = 2131099742;
    }

    public static final class id {
        private id() {
        }

        public static final int timePicker = 2131231246;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fragment_time = 2131361909;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int WheelView_isCyclic = 0;
        public static final int WheelView_isEnable = 1;
        public static final int WheelView_itemNumber = 2;
        public static final int WheelView_lineColor = 3;
        public static final int WheelView_lineHeight = 4;
        public static final int WheelView_maskDarkColor = 5;
        public static final int WheelView_maskLightColor = 6;
        public static final int WheelView_noEmpty = 7;
        public static final int WheelView_normalTextColor = 8;
        public static final int WheelView_normalTextSize = 9;
        public static final int WheelView_selectedTextColor = 10;
        public static final int WheelView_selectedTextSize = 11;
        public static final int WheelView_unitHeight = 12;
        public static final int[] WheelView = {2130903190, 2130903191, 2130903193, 2130903204, 2130903205, 2130903219, 2130903220, 2130903227, 2130903228, 2130903229, 2130903289, 2130903290, 2130903354};
    }
}
