/*
 * Holds string and character constants shared by the terminal code: short codes, configuration
 * keys ending in ".K3Z", key names built from the private GRAT_Q_CODE prefix, and two different
 * separators.
 */
package com.fenterio.terminal.ingenico.util;

public class TerminalConstants
{
   /**
    * Several codes share values: CODE_3A, CODE_3B and CODE_3C are all "3", CODE_1A and CODE_1B are
    * "1", and CODE_2A, CODE_2B and CODE_2C are "2". Comparing a string against them cannot tell
    * which one was meant.
    */
   public static final String CODE_3A = "3";
   public static final String CODE_44 = "44";

   public static final String CODE_1A = "1";
   public static final String CODE_2A = "2";
   public static final String CODE_3B = "3";

   public static final String CODE_L = "L";
   public static final String CODE_24_DOT = "24.";
   public static final String CODE_35_DOT = "35.";
   public static final String CODE_135 = "135";
   public static final String CODE_136 = "136";
   public static final String CODE_386 = "386";

   /**
    * The five GRAT_Q keys are derived from this base. For example, GRAT_Q_B_KEY is "E_GRAT_Q_B"
    * and GRAT_Q_KEY is the bare base. Unlike most other keys, none of them carries ".K3Z".
    */
   private static final String GRAT_Q_CODE = "E_GRAT_Q";

   /**
    * Character U+001C, the ASCII file-separator control character, which is distinct from the
    * comma in FIELD_DELIMITER.
    */
   public static final char FIELD_SEPARATOR = '\u001c';

   public static final String MESSAGE_KEY = "MSG.K3Z";

   public static final String LSWIPE_KEY = "E_LSWIPE.K3Z";
   public static final String LCCOD_KEY = "E_LCCOD.K3Z";
   public static final String LSCOD_KEY = "E_LSCOD.K3Z";
   public static final String ELSWIPE_KEY = "E_ELSWIPE.K3Z";
   public static final String CLSWIPE_KEY = "E_CLSWIPE.K3Z";
   public static final String LCSCOD_KEY = "E_LCSCOD.K3Z";
   public static final String CELSWIPE_KEY = "E_CELSWIPE.K3Z";

   public static final String GEN_CNF_KEY = "E_GEN_CNF.K3Z";
   public static final String GRAT_CUS_KEY = "E_GRAT_CUS.K3Z";


    public static final String GRAT_Q_B_KEY = GRAT_Q_CODE + "_B";
    public static final String GRAT_Q_O_KEY = GRAT_Q_CODE + "_O";
    public static final String GRAT_Q_L_KEY = GRAT_Q_CODE + "_L";
    public static final String GRAT_Q_A_KEY = GRAT_Q_CODE + "_A";
    public static final String GRAT_Q_KEY = GRAT_Q_CODE;

   /**
    * LANG_KEY concatenates to "E_LANG.K3Z".
    */
   public static final String LANG_PREFIX = "E_LANG";
   public static final String LANG_KEY = LANG_PREFIX + ".K3Z";

   public static final String CODE_7 = "7";

   public static final String CODE_14 = "14";
   public static final String CODE_2B = "2";
   public static final String CODE_1B = "1";
   public static final String CODE_2C = "2";
   public static final String CODE_3C = "3";


   public static final String CODE_4 = "4";


   public static final String FIELD_DELIMITER = ",";

}
