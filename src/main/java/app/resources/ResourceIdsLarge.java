/*
 * Holds a lookup table of int fields that callers read statically, since the class is abstract and
 * declares no methods. The first block stores literal numbers under hex-style names, listed in
 * ascending order. The second block copies R.layout entries into fields named in camelCase or
 * snake_case. Both blocks are filled during static initialization, and the two are not linked to
 * each other. The fields are not final, so they are not compile-time constants: they cannot serve
 * as switch case labels, and any code can overwrite them for every later reader.
 */
package app.resources;

/**
 * Resource ID constants.
 */
public abstract class ResourceIdsLarge {

    /**
     * The decimal literal equals the name's hex value: 0x7f0d0000 is 2131558400, and 0x1c (28)
     * added to it gives 2131558428. Keep this pairing when editing, because the names alone give
     * no other meaning to the numbers.
     */
    public static int id_7f0d001c = 2131558428;
    public static int id_7f0d001d = 2131558429;
    public static int id_7f0d001f = 2131558431;
    public static int id_7f0d0020 = 2131558432;
    public static int id_7f0d0021 = 2131558433;
    /**
     * The next field's name goes from 0x22 to 0x24, so its value rises by two instead of one:
     * 2131558434 becomes 2131558436. The values ascend but are not consecutive.
     */
    public static int id_7f0d0022 = 2131558434;
    public static int id_7f0d0024 = 2131558436;
    public static int id_7f0d0025 = 2131558437;
    public static int id_7f0d0026 = 2131558438;
    public static int id_7f0d0027 = 2131558439;
    public static int id_7f0d0028 = 2131558440;
    public static int id_7f0d0029 = 2131558441;
    public static int id_7f0d002a = 2131558442;
    /**
     * Here the name skips from 0x2a to 0x2c, and the value steps from 2131558442 to 2131558444.
     */
    public static int id_7f0d002c = 2131558444;
    public static int id_7f0d002d = 2131558445;
    public static int id_7f0d002e = 2131558446;
    public static int id_7f0d002f = 2131558447;
    public static int id_7f0d0030 = 2131558448;
    public static int id_7f0d0032 = 2131558450;
    /**
     * The name jumps from 0x32 to 0x3a, so the value moves from 2131558450 to 2131558458, a step
     * of eight.
     */
    public static int id_7f0d003a = 2131558458;
    public static int id_7f0d003b = 2131558459;
    public static int id_7f0d003c = 2131558460;
    public static int id_7f0d003d = 2131558461;
    public static int id_7f0d003e = 2131558462;
    public static int id_7f0d003f = 2131558463;
    public static int id_7f0d0040 = 2131558464;
    public static int id_7f0d0041 = 2131558465;
    public static int id_7f0d0042 = 2131558466;
    public static int id_7f0d0043 = 2131558467;
    public static int id_7f0d0044 = 2131558468;
    /**
     * This entry follows 0x44 with 0x46, moving the value from 2131558468 to 2131558470.
     */
    public static int id_7f0d0046 = 2131558470;
    public static int id_7f0d0047 = 2131558471;
    public static int id_7f0d0048 = 2131558472;
    public static int id_7f0d004a = 2131558474;
    public static int id_7f0d004b = 2131558475;
    public static int id_7f0d004c = 2131558476;
    public static int id_7f0d004d = 2131558477;
    public static int id_7f0d004e = 2131558478;
    public static int id_7f0d004f = 2131558479;
    public static int id_7f0d0050 = 2131558480;
    public static int id_7f0d0051 = 2131558481;
    public static int id_7f0d0052 = 2131558482;
    public static int id_7f0d0053 = 2131558483;
    public static int id_7f0d0054 = 2131558484;
    public static int id_7f0d0055 = 2131558485;
    public static int id_7f0d0056 = 2131558486;
    public static int id_7f0d0057 = 2131558487;
    public static int id_7f0d0058 = 2131558488;
    public static int id_7f0d0059 = 2131558489;
    public static int id_7f0d005a = 2131558490;
    public static int id_7f0d005b = 2131558491;
    public static int id_7f0d005c = 2131558492;
    public static int id_7f0d005d = 2131558493;
    public static int id_7f0d005e = 2131558494;
    public static int id_7f0d005f = 2131558495;
    public static int id_7f0d0060 = 2131558496;
    /**
     * This is the widest step in this stretch: 0x60 to 0x91 in the name, so the value goes from
     * 2131558496 to 2131558545, a rise of 49.
     */
    public static int id_7f0d0091 = 2131558545;
    public static int id_7f0d0092 = 2131558546;
    public static int id_7f0d0093 = 2131558547;
    public static int id_7f0d0094 = 2131558548;
    public static int id_7f0d0095 = 2131558549;
    public static int id_7f0d0096 = 2131558550;
    public static int id_7f0d0097 = 2131558551;
    /**
     * The name jumps from 0x97 to 0x9d, so the value rises by six: 2131558551 becomes 2131558557.
     */
    public static int id_7f0d009d = 2131558557;
    public static int id_7f0d009e = 2131558558;
    public static int id_7f0d009f = 2131558559;
    public static int id_7f0d00a0 = 2131558560;
    public static int id_7f0d00a1 = 2131558561;
    public static int id_7f0d00a2 = 2131558562;
    public static int id_7f0d00a3 = 2131558563;
    public static int id_7f0d00a4 = 2131558564;
    public static int id_7f0d00a5 = 2131558565;
    /**
     * The value steps from 2131558565 to 2131558568 because the name goes from 0xa5 to 0xa8.
     */
    public static int id_7f0d00a8 = 2131558568;
    public static int id_7f0d00a9 = 2131558569;
    public static int id_7f0d00aa = 2131558570;
    public static int id_7f0d00ac = 2131558572;
    public static int id_7f0d00ad = 2131558573;
    public static int id_7f0d00ae = 2131558574;
    public static int id_7f0d00af = 2131558575;
    public static int id_7f0d00b0 = 2131558576;
    public static int id_7f0d00b2 = 2131558578;
    public static int id_7f0d00b3 = 2131558579;
    public static int id_7f0d00b4 = 2131558580;
    public static int id_7f0d00b5 = 2131558581;
    public static int id_7f0d00b6 = 2131558582;
    public static int id_7f0d00b7 = 2131558583;
    public static int id_7f0d00b8 = 2131558584;
    public static int id_7f0d00b9 = 2131558585;
    /**
     * The step from 0xb9 to 0xbb gives 2131558585 followed by 2131558587.
     */
    public static int id_7f0d00bb = 2131558587;
    public static int id_7f0d00bc = 2131558588;
    public static int id_7f0d00bd = 2131558589;
    public static int id_7f0d00be = 2131558590;
    public static int id_7f0d00bf = 2131558591;
    public static int id_7f0d00c0 = 2131558592;
    public static int id_7f0d00c1 = 2131558593;
    public static int id_7f0d00c2 = 2131558594;
    public static int id_7f0d00c4 = 2131558596;
    public static int id_7f0d00c5 = 2131558597;
    public static int id_7f0d00c6 = 2131558598;
    public static int id_7f0d00c7 = 2131558599;
    public static int id_7f0d00c8 = 2131558600;
    /**
     * The step from 0xc8 to 0xca gives 2131558600 followed by 2131558602.
     */
    public static int id_7f0d00ca = 2131558602;
    public static int id_7f0d00cb = 2131558603;
    public static int id_7f0d00cc = 2131558604;
    public static int id_7f0d00cd = 2131558605;
    public static int id_7f0d00ce = 2131558606;
    public static int id_7f0d00cf = 2131558607;
    public static int id_7f0d00d0 = 2131558608;
    public static int id_7f0d00d1 = 2131558609;
    public static int id_7f0d00d2 = 2131558610;
    public static int id_7f0d00d3 = 2131558611;
    public static int id_7f0d00d4 = 2131558612;
    public static int id_7f0d00d5 = 2131558613;
    public static int id_7f0d00d6 = 2131558614;
    public static int id_7f0d00d7 = 2131558615;
    public static int id_7f0d00d8 = 2131558616;
    public static int id_7f0d00d9 = 2131558617;
    public static int id_7f0d00da = 2131558618;
    public static int id_7f0d00db = 2131558619;
    public static int id_7f0d00dc = 2131558620;
    public static int id_7f0d00dd = 2131558621;
    public static int id_7f0d00de = 2131558622;
    public static int id_7f0d00df = 2131558623;
    public static int id_7f0d00e0 = 2131558624;
    public static int id_7f0d00e1 = 2131558625;
    public static int id_7f0d00e2 = 2131558626;
    public static int id_7f0d00e3 = 2131558627;
    /**
     * The name goes from 0xe3 to 0xe5, so the value goes from 2131558627 to 2131558629.
     */
    public static int id_7f0d00e5 = 2131558629;
    public static int id_7f0d00e6 = 2131558630;
    public static int id_7f0d00e7 = 2131558631;
    public static int id_7f0d00e8 = 2131558632;
    public static int id_7f0d00e9 = 2131558633;
    public static int id_7f0d00ea = 2131558634;
    public static int id_7f0d00eb = 2131558635;
    public static int id_7f0d00ec = 2131558636;
    public static int id_7f0d00ed = 2131558637;
    public static int id_7f0d00ee = 2131558638;
    public static int id_7f0d00ef = 2131558639;
    /**
     * Here 0xef is followed by 0xf2, a rise of three from 2131558639 to 2131558642.
     */
    public static int id_7f0d00f2 = 2131558642;
    public static int id_7f0d00f3 = 2131558643;
    public static int id_7f0d00f4 = 2131558644;
    public static int id_7f0d00f5 = 2131558645;
    public static int id_7f0d00f6 = 2131558646;
    public static int id_7f0d00f7 = 2131558647;
    public static int id_7f0d00f8 = 2131558648;
    public static int id_7f0d00f9 = 2131558649;
    public static int id_7f0d00fa = 2131558650;
    public static int id_7f0d00fb = 2131558651;
    public static int id_7f0d00fc = 2131558652;
    public static int id_7f0d00fd = 2131558653;
    public static int id_7f0d00ff = 2131558655;
    /**
     * The hex name carries from 0xff to 0x100 while the decimal value only rises by one, from
     * 2131558655 to 2131558656. This shows the name and the value encode the same number in
     * different bases.
     */
    public static int id_7f0d0100 = 2131558656;
    public static int id_7f0d0101 = 2131558657;
    /**
     * The name jumps from 0x101 to 0x109, so the value rises by eight, from 2131558657 to
     * 2131558665.
     */
    public static int id_7f0d0109 = 2131558665;
    public static int id_7f0d010a = 2131558666;
    public static int id_7f0d010b = 2131558667;
    public static int id_7f0d010c = 2131558668;
    public static int id_7f0d010d = 2131558669;
    public static int id_7f0d010e = 2131558670;
    public static int id_7f0d010f = 2131558671;
    public static int id_7f0d0111 = 2131558673;
    public static int id_7f0d0112 = 2131558674;
    public static int id_7f0d0113 = 2131558675;
    public static int id_7f0d0114 = 2131558676;
    public static int id_7f0d0115 = 2131558677;
    public static int id_7f0d0116 = 2131558678;
    public static int id_7f0d0117 = 2131558679;
    public static int id_7f0d0118 = 2131558680;
    public static int id_7f0d0119 = 2131558681;
    public static int id_7f0d011a = 2131558682;
    public static int id_7f0d011b = 2131558683;
    public static int id_7f0d011c = 2131558684;
    /**
     * The value steps from 2131558684 to 2131558687 as the name goes from 0x11c to 0x11f.
     */
    public static int id_7f0d011f = 2131558687;
    public static int id_7f0d0120 = 2131558688;
    public static int id_7f0d0121 = 2131558689;
    public static int id_7f0d0122 = 2131558690;
    public static int id_7f0d0123 = 2131558691;
    public static int id_7f0d0125 = 2131558693;
    public static int id_7f0d0127 = 2131558695;
    public static int id_7f0d0128 = 2131558696;
    public static int id_7f0d0129 = 2131558697;
    public static int id_7f0d012a = 2131558698;
    public static int id_7f0d012b = 2131558699;
    public static int id_7f0d012c = 2131558700;
    public static int id_7f0d012d = 2131558701;
    public static int id_7f0d012e = 2131558702;
    public static int id_7f0d012f = 2131558703;
    public static int id_7f0d0131 = 2131558705;
    public static int id_7f0d0132 = 2131558706;
    public static int id_7f0d0133 = 2131558707;
    public static int id_7f0d0134 = 2131558708;
    public static int id_7f0d0135 = 2131558709;
    public static int id_7f0d0136 = 2131558710;
    public static int id_7f0d0138 = 2131558712;
    public static int id_7f0d0139 = 2131558713;
    public static int id_7f0d013a = 2131558714;
    public static int id_7f0d013b = 2131558715;
    public static int id_7f0d013d = 2131558717;
    public static int id_7f0d013e = 2131558718;
    public static int id_7f0d013f = 2131558719;
    public static int id_7f0d0140 = 2131558720;
    public static int id_7f0d0141 = 2131558721;
    public static int id_7f0d0142 = 2131558722;
    /**
     * The step from 0x142 to 0x148 takes the value from 2131558722 to 2131558728.
     */
    public static int id_7f0d0148 = 2131558728;
    public static int id_7f0d0149 = 2131558729;
    public static int id_7f0d014a = 2131558730;
    public static int id_7f0d014b = 2131558731;
    public static int id_7f0d014c = 2131558732;
    public static int id_7f0d014f = 2131558735;
    public static int id_7f0d0150 = 2131558736;
    public static int id_7f0d0151 = 2131558737;
    public static int id_7f0d0152 = 2131558738;
    public static int id_7f0d0153 = 2131558739;
    public static int id_7f0d0154 = 2131558740;
    public static int id_7f0d0155 = 2131558741;
    public static int id_7f0d0156 = 2131558742;
    public static int id_7f0d0157 = 2131558743;
    public static int id_7f0d0158 = 2131558744;
    public static int id_7f0d0159 = 2131558745;
    public static int id_7f0d015a = 2131558746;
    public static int id_7f0d015c = 2131558748;
    public static int id_7f0d015d = 2131558749;
    public static int id_7f0d015e = 2131558750;
    public static int id_7f0d015f = 2131558751;
    public static int id_7f0d0160 = 2131558752;
    public static int id_7f0d0161 = 2131558753;
    public static int id_7f0d0162 = 2131558754;
    public static int id_7f0d0163 = 2131558755;
    public static int id_7f0d0164 = 2131558756;
    public static int id_7f0d0165 = 2131558757;
    public static int id_7f0d0166 = 2131558758;
    public static int id_7f0d0167 = 2131558759;
    public static int id_7f0d0168 = 2131558760;
    public static int id_7f0d0169 = 2131558761;
    public static int id_7f0d016a = 2131558762;
    public static int id_7f0d016b = 2131558763;
    /**
     * The step from 0x16b to 0x170 takes the value from 2131558763 to 2131558768.
     */
    public static int id_7f0d0170 = 2131558768;
    public static int id_7f0d0171 = 2131558769;
    public static int id_7f0d0174 = 2131558772;
    public static int id_7f0d0175 = 2131558773;
    public static int id_7f0d0177 = 2131558775;
    public static int id_7f0d017a = 2131558778;
    public static int id_7f0d017b = 2131558779;
    public static int id_7f0d017c = 2131558780;
    public static int id_7f0d017d = 2131558781;
    public static int id_7f0d017e = 2131558782;
    public static int id_7f0d017f = 2131558783;
    public static int id_7f0d0180 = 2131558784;
    public static int id_7f0d0181 = 2131558785;
    public static int id_7f0d0183 = 2131558787;
    public static int id_7f0d0184 = 2131558788;
    public static int id_7f0d0185 = 2131558789;
    public static int id_7f0d0186 = 2131558790;
    public static int id_7f0d0187 = 2131558791;
    public static int id_7f0d0189 = 2131558793;
    public static int id_7f0d018a = 2131558794;
    public static int id_7f0d018b = 2131558795;
    public static int id_7f0d018c = 2131558796;
    /**
     * The step from 0x18c to 0x190 takes the value from 2131558796 to 2131558800.
     */
    public static int id_7f0d0190 = 2131558800;
    public static int id_7f0d0191 = 2131558801;
    public static int id_7f0d0192 = 2131558802;
    public static int id_7f0d0193 = 2131558803;
    public static int id_7f0d0196 = 2131558806;
    public static int id_7f0d0197 = 2131558807;
    public static int id_7f0d0199 = 2131558809;
    public static int id_7f0d019a = 2131558810;
    public static int id_7f0d019b = 2131558811;
    public static int id_7f0d019c = 2131558812;
    public static int id_7f0d019d = 2131558813;
    public static int id_7f0d019e = 2131558814;
    public static int id_7f0d019f = 2131558815;
    public static int id_7f0d01a0 = 2131558816;
    public static int id_7f0d01a1 = 2131558817;
    public static int id_7f0d01a2 = 2131558818;
    public static int id_7f0d01a4 = 2131558820;
    public static int id_7f0d01a6 = 2131558822;
    public static int id_7f0d01a7 = 2131558823;
    public static int id_7f0d01a8 = 2131558824;
    /**
     * The step from 0x1a8 to 0x1ab takes the value from 2131558824 to 2131558827.
     */
    public static int id_7f0d01ab = 2131558827;
    public static int id_7f0d01ad = 2131558829;
    public static int id_7f0d01af = 2131558831;
    public static int id_7f0d01b0 = 2131558832;
    public static int id_7f0d01b2 = 2131558834;
    public static int id_7f0d01b3 = 2131558835;
    public static int id_7f0d01b6 = 2131558838;
    public static int id_7f0d01b8 = 2131558840;
    public static int id_7f0d01ba = 2131558842;
    public static int id_7f0d01bb = 2131558843;
    public static int id_7f0d01bc = 2131558844;
    public static int id_7f0d01bd = 2131558845;
    public static int id_7f0d01c0 = 2131558848;
    public static int id_7f0d01c1 = 2131558849;
    public static int id_7f0d01c2 = 2131558850;
    public static int id_7f0d01c4 = 2131558852;
    public static int id_7f0d01c6 = 2131558854;
    public static int id_7f0d01c7 = 2131558855;
    public static int id_7f0d01c8 = 2131558856;
    public static int id_7f0d01c9 = 2131558857;
    public static int id_7f0d01ca = 2131558858;
    public static int id_7f0d01cb = 2131558859;
    public static int id_7f0d01cd = 2131558861;
    public static int id_7f0d01ce = 2131558862;
    public static int id_7f0d01d1 = 2131558865;
    public static int id_7f0d01d2 = 2131558866;
    public static int id_7f0d01d4 = 2131558868;
    public static int id_7f0d01d5 = 2131558869;
    /**
     * The step from 0x1d5 to 0x1d9 takes the value from 2131558869 to 2131558873.
     */
    public static int id_7f0d01d9 = 2131558873;
    public static int id_7f0d01dc = 2131558876;
    public static int id_7f0d01dd = 2131558877;
    public static int id_7f0d01e0 = 2131558880;
    public static int id_7f0d01e1 = 2131558881;
    public static int id_7f0d01e2 = 2131558882;
    public static int id_7f0d01e3 = 2131558883;
    public static int id_7f0d01e4 = 2131558884;
    public static int id_7f0d01e5 = 2131558885;
    public static int id_7f0d01e6 = 2131558886;
    public static int id_7f0d01e7 = 2131558887;
    /**
     * The step from 0x1e7 to 0x1ec takes the value from 2131558887 to 2131558892.
     */
    public static int id_7f0d01ec = 2131558892;
    public static int id_7f0d01ed = 2131558893;
    public static int id_7f0d01ee = 2131558894;
    public static int id_7f0d01ef = 2131558895;
    public static int id_7f0d01f3 = 2131558899;
    public static int id_7f0d01f5 = 2131558901;
    public static int id_7f0d01f6 = 2131558902;
    public static int id_7f0d01f7 = 2131558903;
    public static int id_7f0d01f8 = 2131558904;
    public static int id_7f0d01f9 = 2131558905;
    public static int id_7f0d01fa = 2131558906;
    public static int id_7f0d01fb = 2131558907;
    public static int id_7f0d01fc = 2131558908;
    public static int id_7f0d01fd = 2131558909;
    public static int id_7f0d01fe = 2131558910;
    public static int id_7f0d01ff = 2131558911;
    /**
     * The offset 0x200 is 512, so the value is 2131558400 plus 512, which is 2131558912.
     */
    public static int id_7f0d0200 = 2131558912;
    public static int id_7f0d0201 = 2131558913;
    public static int id_7f0d0202 = 2131558914;
    /**
     * This is the largest step in the table: 0x202 to 0x243, so the value goes from 2131558914 to
     * 2131558979, a rise of 65.
     */
    public static int id_7f0d0243 = 2131558979;
    public static int id_7f0d0244 = 2131558980;
    public static int id_7f0d0247 = 2131558983;
    public static int id_7f0d0248 = 2131558984;
    public static int id_7f0d024a = 2131558986;
    public static int id_7f0d024b = 2131558987;
    /**
     * The name goes from 0x24b to 0x251, a rise of six, from 2131558987 to 2131558993.
     */
    public static int id_7f0d0251 = 2131558993;
    public static int id_7f0d0253 = 2131558995;
    public static int id_7f0d0254 = 2131558996;
    /**
     * This is the last literal. It is 0x7f0d0255, which is 2131558400 plus 597, giving 2131558997.
     * All literals in this class therefore lie between 2131558428 and this value.
     */
    public static int id_7f0d0255 = 2131558997;

    /**
     * From here on, each field takes its value from R.layout during class initialization instead
     * of holding a number written in this file. A change made here does not change R.layout, and
     * the reverse holds only for values read before this class loads.
     */
    public static int layout_lottie_loading = R.layout.layout_lottie_loading;
    /**
     * The field names come in two styles: some are camelCase forms of the R.layout name, and
     * others copy it unchanged. To find an entry, look it up by its R.layout name rather than by
     * the field name.
     */
    public static int actionButtonDialog = R.layout.action_button_dialog;
    public static int alertDefault = R.layout.alert_default;
    public static int alertDelete = R.layout.alert_delete;
    public static int alertInfoContent = R.layout.alert_info_content;
    public static int alertNoticeContent = R.layout.alert_notice_content;
    /**
     * This field and dialog_action further down both read R.layout.dialog_action. They hold equal
     * values, but reassigning one leaves the other unchanged.
     */
    public static int dialogAction = R.layout.dialog_action;
    public static int dialogConfirmCount = R.layout.dialog_confirm_count;
    /**
     * dialogConfirmSimple, dialog_confirm and dialog_confirm2 each read a different R.layout
     * entry, so they are not aliases of one another.
     */
    public static int dialogConfirmSimple = R.layout.dialog_confirm_simple;
    public static int dialogDuration = R.layout.dialog_duration;
    public static int dialogFragmentConfirm = R.layout.dialog_fragment_confirm;
    public static int dialogGroupPicker = R.layout.dialog_group_picker;
    public static int dialogImageSort = R.layout.dialog_image_sort;
    public static int dialogMenu = R.layout.dialog_menu;
    public static int dialogOpenSettings = R.layout.dialog_open_settings;
    public static int dialogRename = R.layout.dialog_rename;
    public static int dialogSecurityToggle = R.layout.dialog_security_toggle;
    public static int dialogSetting = R.layout.dialog_setting;
    public static int dialogSlideDuration = R.layout.dialog_slide_duration;
    public static int dialogThemeMode = R.layout.dialog_theme_mode;
    /**
     * This is the snake_case twin of dialogAction, fed from the same R.layout entry.
     */
    public static int dialog_action = R.layout.dialog_action;
    public static int dialog_action_sheet = R.layout.dialog_action_sheet;
    public static int dialog_collage_menu = R.layout.dialog_collage_menu;
    public static int dialog_color = R.layout.dialog_color;
    public static int dialog_confirm = R.layout.dialog_confirm;
    /**
     * dialog_confirm2 has its own R.layout entry, separate from dialog_confirm. The trailing 2
     * names a different layout, not a copy.
     */
    public static int dialog_confirm2 = R.layout.dialog_confirm2;
    public static int dialog_count = R.layout.dialog_count;
    public static int dialog_date_view_type = R.layout.dialog_date_view_type;
    public static int dialog_grid_count = R.layout.dialog_grid_count;
    public static int dialog_interval = R.layout.dialog_interval;
    public static int dialog_item_count = R.layout.dialog_item_count;
    public static int dialog_loading = R.layout.dialog_loading;
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_mode_select = R.layout.dialog_mode_select;
    public static int dialog_new_folder = R.layout.dialog_new_folder;
    public static int dialog_permission = R.layout.dialog_permission;
    public static int dialog_private_sort = R.layout.dialog_private_sort;
    public static int dialog_share = R.layout.dialog_share;
    public static int dialog_slide_animation = R.layout.dialog_slide_animation;
    public static int dialog_sort = R.layout.dialog_sort;
    public static int dialog_sort_choice = R.layout.dialog_sort_choice;
    public static int dialog_sort_order = R.layout.dialog_sort_order;
    /**
     * dialog_sort_order2 and dialog_sort_order read separate R.layout entries. So do dialog_sort
     * and sortDialog.
     */
    public static int dialog_sort_order2 = R.layout.dialog_sort_order2;
    public static int dialog_text_input = R.layout.dialog_text_input;
    public static int dialog_toggle = R.layout.dialog_toggle;
    public static int dialog_video_overlay = R.layout.dialog_video_overlay;
    public static int itemGroupPicker = R.layout.item_group_picker;
    public static int itemGroupPickerHeader = R.layout.item_group_picker_header;
    public static int item_share_target = R.layout.item_share_target;
    public static int penSizePopup = R.layout.pen_size_popup;
    public static int penStylePopup = R.layout.pen_style_popup;
    public static int previewMenuDialog = R.layout.preview_menu_dialog;
    public static int sortDialog = R.layout.sort_dialog;
    public static int textInputDialog = R.layout.text_input_dialog;
    public static int verifyEmailDialog = R.layout.verify_email_dialog;
    public static int albumGroupItemLayout = R.layout.album_group_item_layout;
    public static int albumGroupTitleLayout = R.layout.album_group_title_layout;
    /**
     * albumItem and album_item both read R.layout.album_item. Code may use either name, and each
     * holds its own copy of the value.
     */
    public static int albumItem = R.layout.album_item;
    public static int albumPickItem = R.layout.album_pick_item;
    public static int album_grid_item = R.layout.album_grid_item;
    public static int album_item = R.layout.album_item;
    public static int album_list_item = R.layout.album_list_item;
    public static int collageItem = R.layout.collage_item;
    public static int coverSectionItem = R.layout.cover_section_item;
    public static int group_cover_item = R.layout.group_cover_item;
    public static int group_grid_item = R.layout.group_grid_item;
    public static int group_header = R.layout.group_header;
    public static int group_list_item = R.layout.group_list_item;
    public static int imageGroupHeader = R.layout.image_group_header;
    public static int imageSectionItem = R.layout.image_section_item;
    public static int item_album = R.layout.item_album;
    public static int item_album_card = R.layout.item_album_card;
    public static int item_album_grid = R.layout.item_album_grid;
    public static int item_album_group = R.layout.item_album_group;
    public static int item_album_list = R.layout.item_album_list;
    public static int item_group_grid = R.layout.item_group_grid;
    public static int item_group_list = R.layout.item_group_list;
    public static int item_image_grid = R.layout.item_image_grid;
    public static int item_image_section = R.layout.item_image_section;
    public static int item_option = R.layout.item_option;
    public static int item_search_key = R.layout.item_search_key;
    public static int item_section_header = R.layout.item_section_header;
    public static int photoPreviewItem = R.layout.photo_preview_item;
    /**
     * sectionHeader and section_header are another pair that read the same R.layout entry,
     * section_header.
     */
    public static int sectionHeader = R.layout.section_header;
    /**
     * This shares its source with sectionHeader, whereas item_section_header reads a separate
     * R.layout entry.
     */
    public static int section_header = R.layout.section_header;
    public static int trash_grid_item = R.layout.trash_grid_item;
    public static int trash_list_item = R.layout.trash_list_item;
    public static int activity_welcome = R.layout.activity_welcome;
    public static int dialogMedia = R.layout.dialog_media;
    public static int dialogLanguagePicker = R.layout.dialog_language_picker;
    public static int activity_gift_display = R.layout.activity_gift_display;
    public static int activity_gift_list = R.layout.activity_gift_list;
    public static int fullNativeAd = R.layout.full_native_ad;
    public static int item_gift = R.layout.item_gift;
    public static int overlayBrightness = R.layout.overlay_brightness;
    public static int overlayCapture = R.layout.overlay_capture;
    public static int overlayFastForward = R.layout.overlay_fast_forward;
    public static int overlaySpeed = R.layout.overlay_speed;
    public static int ttpic_activity_shop = R.layout.ttpic_activity_shop;
    public static int ttpic_activity_shop_details = R.layout.ttpic_activity_shop_details;
    public static int ttpic_item_shop_details = R.layout.ttpic_item_shop_details;
    public static int ttpic_shop_tab_text = R.layout.ttpic_shop_tab_text;
    public static int loading_view = R.layout.loading_view;
    public static int video_actvity_content = R.layout.video_actvity_content;
    public static int activityMoveToAlbum = R.layout.activity_move_to_album;
    public static int activity_address_album = R.layout.activity_address_album;
    public static int activity_album_image = R.layout.activity_album_image;
    public static int activity_detail = R.layout.activity_detail;
    public static int activity_detail_album = R.layout.activity_detail_album;
    public static int activity_detail_label = R.layout.activity_detail_label;
    public static int activity_exclude_album = R.layout.activity_exclude_album;
    public static int activity_group_list = R.layout.activity_group_list;
    public static int activity_group_operation = R.layout.activity_group_operation;
    public static int activity_set_cover = R.layout.activity_set_cover;
    public static int activity_video_album = R.layout.activity_video_album;
    public static int item_exclude_album = R.layout.item_exclude_album;
    public static int activity_collage_select = R.layout.activity_collage_select;
    public static int activity_scan_result = R.layout.activity_scan_result;
    public static int activity_select_photo = R.layout.activity_select_photo;
    public static int activity_similar_photo_scan = R.layout.activity_similar_photo_scan;
    public static int activity_trash = R.layout.activity_trash;
    public static int collage_select_title = R.layout.collage_select_title;
    public static int activity_video_cut = R.layout.activity_video_cut;
    public static int dialogProgress = R.layout.dialog_progress;
    public static int dialog_subtitle_list = R.layout.dialog_subtitle_list;
    public static int dialog_subtitle_search = R.layout.dialog_subtitle_search;
    public static int item_subtitle = R.layout.item_subtitle;
    public static int subtitleProgressDialog = R.layout.subtitle_progress_dialog;
    public static int activity_main = R.layout.activity_main;
    public static int activity_main_album = R.layout.activity_main_album;
    public static int activity_main_lock = R.layout.activity_main_lock;
    public static int album_page = R.layout.album_page;
    public static int dialog_group_header = R.layout.dialog_group_header;
    /**
     * The camelCase field name maps to the snake_case R.layout name directory_list_layout.
     */
    public static int directoryListLayout = R.layout.directory_list_layout;
    public static int group_browse_page = R.layout.group_browse_page;
    public static int layout_group_grid_page = R.layout.layout_group_grid_page;
    public static int layout_photo_list_header = R.layout.layout_photo_list_header;
    public static int layout_photo_list_page = R.layout.layout_photo_list_page;
    public static int layout_privacy_group_page = R.layout.layout_privacy_group_page;
    public static int page_album_list = R.layout.page_album_list;
    public static int page_group = R.layout.page_group;
    public static int page_select = R.layout.page_select;
    public static int refresh_grid_page = R.layout.refresh_grid_page;
    /**
     * select_bar and selection_bar read two distinct R.layout entries, so swapping them changes
     * which layout a caller gets.
     */
    public static int select_bar = R.layout.select_bar;
    public static int selection_bar = R.layout.selection_bar;
    public static int activity_search = R.layout.activity_search;
    public static int dialog_file_progress = R.layout.dialog_file_progress;
    public static int item_search_history = R.layout.item_search_history;
    public static int activityFaq = R.layout.activity_faq;
    public static int activityFeedback = R.layout.activity_feedback;
    public static int activity_add_select_privacy = R.layout.activity_add_select_privacy;
    public static int activity_lock = R.layout.activity_lock;
    public static int activity_move_to_privacy_album = R.layout.activity_move_to_privacy_album;
    public static int activity_security_setting = R.layout.activity_security_setting;
    public static int activity_set_email = R.layout.activity_set_email;
    public static int activity_set_password = R.layout.activity_set_password;
    public static int activity_set_security = R.layout.activity_set_security;
    public static int activity_setting = R.layout.activity_setting;
    public static int activity_verify_email_code = R.layout.activity_verify_email_code;
    public static int item_create_album_grid = R.layout.item_create_album_grid;
    public static int item_create_album_list = R.layout.item_create_album_list;
    public static int item_question = R.layout.item_question;
    public static int popup_question_list = R.layout.popup_question_list;
    public static int collage_grid_item = R.layout.collage_grid_item;
    public static int activityPhotoPreview = R.layout.activity_photo_preview;
    public static int activity_accredit = R.layout.activity_accredit;
    /**
     * This is the last field. Because every field is assigned in declaration order during static
     * initialization, an added field is set as soon as the class loads.
     */
    public static int activity_scope_accredit = R.layout.activity_scope_accredit;
}
