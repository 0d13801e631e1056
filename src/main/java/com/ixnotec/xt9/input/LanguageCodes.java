/*
 * Resolves numeric XT9 language ids to short language-code strings through a static table that is
 * filled once when the class is initialized. Lookups go through getCode, which turns any id not in
 * the table into a single fallback string, so callers always get a non-null result.
 */
package com.ixnotec.xt9.input;

import java.util.HashMap;
import java.util.Map;

/**
 * All state lives in the single static table shared by every caller of getCode. The map is
 * mutable, so an entry written elsewhere in the package would change later lookups.
 */
class LanguageCodes {

    // XT9 language id -> ISO 639 code; ids without a code map to "zzzz_" placeholders
    static Map<Integer,String> mLanguageCodes = new HashMap<Integer,String>();

    static {
        // Ids 257 through 351 run without gaps; the entries after that block lie outside this
        // range.
        mLanguageCodes.put(257,"ar");
        mLanguageCodes.put(258,"bg");
        mLanguageCodes.put(259,"ca");
        mLanguageCodes.put(260,"zh");
        mLanguageCodes.put(261,"cs");
        mLanguageCodes.put(262,"da");
        mLanguageCodes.put(263,"de");
        mLanguageCodes.put(264,"el");
        mLanguageCodes.put(265,"en");
        mLanguageCodes.put(266,"es");
        mLanguageCodes.put(267,"fi");
        mLanguageCodes.put(268,"fr");
        mLanguageCodes.put(269,"he");
        mLanguageCodes.put(270,"hu");
        mLanguageCodes.put(271,"is");
        mLanguageCodes.put(272,"it");
        mLanguageCodes.put(273,"ja");
        mLanguageCodes.put(274,"ko");
        mLanguageCodes.put(275,"nl");
        mLanguageCodes.put(276,"no");
        mLanguageCodes.put(277,"pl");
        mLanguageCodes.put(278,"pt");
        mLanguageCodes.put(279,"zzzz_rhaeto_romance");
        mLanguageCodes.put(280,"ro");
        mLanguageCodes.put(281,"ru");
        mLanguageCodes.put(282,"sh");
        mLanguageCodes.put(283,"sk");
        mLanguageCodes.put(284,"sq");
        mLanguageCodes.put(285,"sv");
        mLanguageCodes.put(286,"th");
        mLanguageCodes.put(287,"tr");
        mLanguageCodes.put(288,"ur");
        mLanguageCodes.put(289,"id");
        mLanguageCodes.put(290,"uk");
        mLanguageCodes.put(291,"be");
        mLanguageCodes.put(292,"sl");
        mLanguageCodes.put(293,"et");
        mLanguageCodes.put(294,"lv");
        mLanguageCodes.put(295,"lt");
        mLanguageCodes.put(296,"mi");
        mLanguageCodes.put(297,"zzzz_farsi");
        mLanguageCodes.put(298,"vi");
        mLanguageCodes.put(299,"lo");
        mLanguageCodes.put(300,"km");
        mLanguageCodes.put(301,"eu");
        mLanguageCodes.put(302,"zzzz_sorbian");
        mLanguageCodes.put(303,"mk");
        mLanguageCodes.put(304,"zzzz_sutu");
        mLanguageCodes.put(305,"ts");
        mLanguageCodes.put(306,"tn");
        mLanguageCodes.put(307,"ve");
        mLanguageCodes.put(308,"xh");
        mLanguageCodes.put(309,"zu");
        mLanguageCodes.put(310,"af");
        // Several ids share a value: this placeholder is used for 311, 317, 319 and 320, so a code
        // cannot always be mapped back to a single id.
        mLanguageCodes.put(311,"zzzz_missing");
        mLanguageCodes.put(312,"fo");
        mLanguageCodes.put(313,"hi");
        mLanguageCodes.put(314,"mt");
        mLanguageCodes.put(315,"se");
        mLanguageCodes.put(316,"gd");
        mLanguageCodes.put(317,"zzzz_missing");
        mLanguageCodes.put(318,"ms");
        mLanguageCodes.put(319,"zzzz_missing");
        mLanguageCodes.put(320,"zzzz_missing");
        mLanguageCodes.put(321,"sw");
        mLanguageCodes.put(322,"aa");
        mLanguageCodes.put(323,"ab");
        mLanguageCodes.put(324,"am");
        mLanguageCodes.put(325,"as");
        mLanguageCodes.put(326,"ay");
        mLanguageCodes.put(327,"az");
        mLanguageCodes.put(328,"ba");
        mLanguageCodes.put(329,"bh");
        mLanguageCodes.put(330,"bi");
        mLanguageCodes.put(331,"bn");
        mLanguageCodes.put(332,"bo");
        mLanguageCodes.put(333,"br");
        mLanguageCodes.put(334,"co");
        mLanguageCodes.put(335,"cy");
        mLanguageCodes.put(336,"zzzz_bhutani");
        mLanguageCodes.put(337,"eo");
        mLanguageCodes.put(338,"fj");
        mLanguageCodes.put(339,"zzzz_frisian");
        mLanguageCodes.put(340,"ga");
        mLanguageCodes.put(341,"zzzz_galician");
        mLanguageCodes.put(342,"zzzz_guarani");
        mLanguageCodes.put(343,"zzzz_gujarati");
        mLanguageCodes.put(344,"zzzz_hausa");
        mLanguageCodes.put(345,"hr");
        mLanguageCodes.put(346,"hy");
        mLanguageCodes.put(347,"zzzz_interlingua");
        mLanguageCodes.put(348,"zzzz_interlingue");
        mLanguageCodes.put(349,"zzzz_inupiak");
        mLanguageCodes.put(350,"zzzz_inuktitut");
        mLanguageCodes.put(351,"jv");
        mLanguageCodes.put(384,"sr");
        // Two ids map to each regional Chinese code: 224 and 226 to zh_TW, and 225 and 227 to
        // zh_CN. Both pairs are separate from 260, which maps to plain "zh".
        mLanguageCodes.put(224,"zh_TW");
        mLanguageCodes.put(225,"zh_CN");
        mLanguageCodes.put(226,"zh_TW");
        mLanguageCodes.put(227,"zh_CN");
    }

    /**
     * A plain map lookup with a default. For example, getCode(265) returns "en", while an unlisted
     * id such as 0 returns "zzzz_xxxx_yyyy", a value that no table entry uses.
     */
    static String getCode(int xt9LanguageId) {
        String code = mLanguageCodes.get( xt9LanguageId );
        if( code==null ) code= "zzzz_xxxx_yyyy";
        return code;
    }
}
