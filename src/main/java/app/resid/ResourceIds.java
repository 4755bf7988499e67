/*
 * Holds numeric ids labelled as Android R.* resources (attributes, colors, dimensions, drawables,
 * view ids, a menu, layouts, strings, a style, styleable data) as fields of nested classes, so
 * other code can refer to them by name. Every field is an assignable public static int rather than
 * a final constant. As a result, values are read at run time, a reassignment is seen by every
 * reader, and none of them can be a switch case label. Styleable mixes int arrays of attribute ids
 * with small zero-based numbers.
 */
package app.resid;

public final class ResourceIds {

    /**
     * 资源 R.attr 的 ID
     */
    public static final class Attr {
        /**
         * attrA reappears in Styleable.attrsA, attrB and attrI to attrL in attrsP, and attrC to
         * attrH in attrsG. The arrays hold their own copies of these numbers, so changing a field
         * here does not change the arrays.
         */
        public static int attrA = 2130968628, attrB = 2130969035, attrC = 2130969037, attrD = 2130969038, attrE = 2130969040, attrF = 2130969041, attrG = 2130969042, attrH = 2130969043, attrI = 2130969045, attrJ = 2130969046, attrK = 2130969047, attrL = 2130969742;
    }

    /**
     * 资源 R.color 的 ID
     */
    public static final class Color2 {
        public static int colorA = 2131099930, colorB = 2131099931, colorC = 2131099948, colorD = 2131099950;
    }

    public static final class Dimen {
        /**
         * dimenA to dimenG form one consecutive run of seven values, and dimenH to dimenV another
         * of fifteen.
         */
        public static int dimenA = 2131165273, dimenB = 2131165274, dimenC = 2131165275, dimenD = 2131165276, dimenE = 2131165277, dimenF = 2131165278, dimenG = 2131165279;
        public static int dimenH = 2131165590, dimenI = 2131165591, dimenJ = 2131165592, dimenK = 2131165593, dimenL = 2131165594, dimenM = 2131165595;
        public static int dimenN = 2131165596, dimenO = 2131165597, dimenP = 2131165598, dimenQ = 2131165599, dimenR = 2131165600, dimenS = 2131165601, dimenT = 2131165602, dimenU = 2131165603, dimenV = 2131165604;
    }

    /**
     * 资源 R.drawable 的 ID
     */
    public static final class Drawable {
        /**
         * drawableA to drawableH are consecutive, but the run skips one value before drawableI, so
         * ids cannot be worked out as an offset from drawableA.
         */
        public static int drawableA = 2131231066, drawableB = 2131231067, drawableC = 2131231068, drawableD = 2131231069, drawableE = 2131231070, drawableF = 2131231071;
        public static int drawableG = 2131231072, drawableH = 2131231073, drawableI = 2131231075, drawableJ = 2131231076, drawableK = 2131231077, drawableL = 2131231078;
    }

    /**
     * 资源 R.id 的 ID
     */
    public static final class Id {
        // 大写字母
        public static int idUpperA = 2131361840, idUpperB = 2131361841, idUpperC = 2131361842, idUpperD = 2131361843, idUpperE = 2131361844, idUpperF = 2131361845, idUpperG = 2131361846, idUpperH = 2131361858, idUpperI = 2131361860, idUpperJ = 2131361861;
        public static int idUpperK = 2131361867, idUpperL = 2131361868, idUpperM = 2131361890, idUpperN = 2131361908, idUpperO = 2131361949, idUpperP = 2131361993, idUpperQ = 2131362113, idUpperR = 2131362143, idUpperS = 2131362145, idUpperT = 2131362161;
        public static int idUpperU = 2131362171, idUpperV = 2131362190, idUpperW = 2131362191, idUpperX = 2131362287, idUpperY = 2131362289, idUpperZ = 2131362290;

        // 小写字母
        public static int idLowerA = 2131361814, idLowerA0 = 2131362291, idLowerB = 2131361815, idLowerB0 = 2131362349, idLowerC = 2131361816, idLowerC0 = 2131362350, idLowerD = 2131361817, idLowerD0 = 2131362451, idLowerE = 2131361818, idLowerE0 = 2131362452;
        /**
         * idLowerA to idLowerZ run consecutively and end just before idUpperA. The 0-suffixed ids
         * exist only for A to O and lie in a higher, uneven range.
         */
        public static int idLowerF = 2131361819, idLowerF0 = 2131362453, idLowerG = 2131361820, idLowerG0 = 2131362454, idLowerH = 2131361821, idLowerH0 = 2131362459, idLowerI = 2131361822, idLowerI0 = 2131362462, idLowerJ = 2131361823, idLowerJ0 = 2131362463;
        public static int idLowerK = 2131361824, idLowerK0 = 2131362464, idLowerL = 2131361825, idLowerL0 = 2131362473, idLowerM = 2131361826, idLowerM0 = 2131362474, idLowerN = 2131361827, idLowerN0 = 2131362497, idLowerO = 2131361828, idLowerO0 = 2131362502;
        public static int idLowerP = 2131361829, idLowerQ = 2131361830, idLowerR = 2131361831, idLowerS = 2131361832, idLowerT = 2131361833, idLowerU = 2131361834, idLowerV = 2131361835, idLowerW = 2131361836, idLowerX = 2131361837;
        public static int idLowerY = 2131361838, idLowerZ = 2131361839;
    }

    public static final class Menu {
        public static int menuA = 2131427353;
    }

    /**
     * 资源 R.layout 的 ID
     */
    public static final class Layout {
        public static int layoutA = 2131558451, layoutB = 2131558548, layoutC = 2131558549, layoutD = 2131558556, layoutE = 2131558557, layoutF = 2131558561, layoutG = 2131558562;
    }

    public static final class Str {
        public static int stringA = 2131952044, stringB = 2131952045, stringC = 2131952047, stringD = 2131952050, stringE = 2131952052, stringF = 2131952289, stringG = 2131952290;
    }

    public static final class Style {
        public static int styleA = 2131886734;
    }

    /**
     * 资源 R.styleable 的 ID
     */
    public static final class Styleable {
        /**
         * styleableB has no initializer and so takes Java's default of 0, making styleableB to
         * styleableM count 0 to 11. This class does not tie any of these number series to a
         * particular array.
         */
        public static int styleableB, styleableC = 1, styleableD = 2, styleableE = 3, styleableF = 4, styleableG = 5;
        public static int styleableH = 6, styleableI = 7, styleableJ = 8, styleableK = 9, styleableL = 10, styleableM = 11;
        /**
         * Eight ascending ids, six of which equal Attr.attrC to attrH; the other two have no named
         * field.
         */
        public static int[] attrsG= {
                2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
                2130969042, 2130969043, 2130969044};

        public static int styleableO, styleableP = 1;
        /**
         * Ten ids: five lower values followed by five equal to Attr.attrB, attrI, attrJ, attrK and
         * attrL.
         */
        public static int[] attrsP = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969035, 2130969045, 2130969046, 2130969047, 2130969742
        };


        public static int styleableR = 1;

        public static int styleableS = 2, styleableT = 3, styleableU = 4, styleableV = 5, styleableW = 6;
        public static int styleableX = 7, styleableY = 8, styleableZ = 9;
        /**
         * Its fourth entry equals Attr.attrA.
         */
        public static int[] attrsA= {16843173, 16843551, 16844359,2130968628, 2130969148};

        // 小写系列
        public static int styleableLowerQ, styleableLowerB, styleableLowerC = 1, styleableLowerD = 2, styleableLowerE = 3;
        public static int styleableLowerF = 4, styleableLowerH, styleableLowerI = 1, styleableLowerJ = 2, styleableLowerK = 3;
        public static int styleableLowerL = 4, styleableLowerM = 5, styleableLowerN = 6, styleableLowerO = 7;

        // 大写系列数组
        public static int[] attrsUpperA = {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        /**
         * Its first entry is the same value as the first entry of attrsA.
         */
        public static int[] attrsUpperN= {16843173, 16844052};
    }
}
