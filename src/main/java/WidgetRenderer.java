/*
 * Builds and paints a small widget toolkit for a MIDP screen, where every widget is a Hashtable
 * keyed by single letters. "a" tags the kind, "b" the selectable flag, "c" the content, "d" and
 * "m" the x and y, "r" and "q" the width and height, "h" the vertical alignment, "i" the font, and
 * "j", "k" and "l" the text, background and border colours. The create methods fill those keys,
 * and the draw methods read them back through toString and Integer.parseInt, so an Integer or a
 * decimal String works equally well. Aligned items get their vertical position from computeOffset,
 * and drawTextItem, drawInputItem and drawCheckItem return an Object[] describing the row they
 * painted. Flags are compared by identity with "y" and "n" literals. The shared static state is
 * the fonts, the alignment strings and the embedded image bytes.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no instance state and every member is static, so the fonts, alignment strings and image
 * bytes are shared by all callers. The methods change only what is passed to them: item
 * Hashtables, the list Vector given to addHintItem, and the Graphics state.
 */
public final class WidgetRenderer {
    // embedded PNG image returned by loadLogo()
    private static final byte[] pngData = new byte[1243];
    /**
     * Set to "0" through "5" in the static block rather than here. computeOffset and drawTextItem
     * compare these with ==, so an alignment matches only when it is the same String object. An
     * equal literal in source also matches because literals are interned, but a string built at
     * run time, for example by String.valueOf, falls through to the centred branch.
     */
    private static String ALIGN_START;
    /**
     * Public so callers can pass it as a vertical alignment; computeOffset treats it, like any
     * value other than ALIGN_START and ALIGN_END, as centring.
     */
    public static String ALIGN_MIDDLE;
    private static String ALIGN_END;
    /**
     * Horizontal value read from the "g" key by drawTextItem. ALIGN_LEFT puts the label at the
     * item's x, ALIGN_RIGHT puts it against the right edge, and anything else, ALIGN_CENTER
     * included, centres it.
     */
    public static String ALIGN_LEFT;
    public static String ALIGN_CENTER;
    private static String ALIGN_RIGHT;
    /**
     * System face, plain style and small size in MIDP's Font constants. drawFooter uses its height
     * to centre the labels vertically even though it draws them in boldFont.
     */
    public static final Font plainFont = Font.getFont(0, 0, 8);
    /**
     * Final but assigned at the end of the static block, after the alignment strings; it uses the
     * same face and size as plainFont with the bold style.
     */
    public static final Font boldFont;

    static {
        // Writes the image one byte per statement. Because unassigned indices stay zero, the array
        // holds the full image only after this block has run, and the class initializer guarantees
        // that before loadLogo can be called.
        pngData[0] = (byte) 0x89;
        pngData[1] = (byte) 0x50;
        pngData[2] = (byte) 0x4E;
        pngData[3] = (byte) 0x47;
        pngData[4] = (byte) 0x0D;
        pngData[5] = (byte) 0x0A;
        pngData[6] = (byte) 0x1A;
        pngData[7] = (byte) 0x0A;
        pngData[11] = (byte) 0x0D;
        pngData[12] = (byte) 0x49;
        pngData[13] = (byte) 0x48;
        pngData[14] = (byte) 0x44;
        pngData[15] = (byte) 0x52;
        pngData[19] = (byte) 0x57;
        pngData[23] = (byte) 0x14;
        pngData[24] = (byte) 0x08;
        pngData[25] = (byte) 0x03;
        pngData[29] = (byte) 0xCF;
        pngData[30] = (byte) 0xDA;
        pngData[31] = (byte) 0x51;
        pngData[32] = (byte) 0x9C;
        pngData[36] = (byte) 0x03;
        pngData[37] = (byte) 0x73;
        pngData[38] = (byte) 0x42;
        pngData[39] = (byte) 0x49;
        pngData[40] = (byte) 0x54;
        pngData[41] = (byte) 0x08;
        pngData[42] = (byte) 0x08;
        pngData[43] = (byte) 0x08;
        pngData[44] = (byte) 0xDB;
        pngData[45] = (byte) 0xE1;
        pngData[46] = (byte) 0x4F;
        pngData[47] = (byte) 0xE0;
        pngData[51] = (byte) 0xB7;
        pngData[52] = (byte) 0x50;
        pngData[53] = (byte) 0x4C;
        pngData[54] = (byte) 0x54;
        pngData[55] = (byte) 0x45;
        pngData[56] = (byte) 0xE6;
        pngData[57] = (byte) 0x33;
        pngData[59] = (byte) 0xF3;
        pngData[60] = (byte) 0x98;
        pngData[61] = (byte) 0x6C;
        pngData[62] = (byte) 0xFB;
        pngData[63] = (byte) 0xDD;
        pngData[64] = (byte) 0xCE;
        pngData[65] = (byte) 0xEE;
        pngData[66] = (byte) 0x74;
        pngData[67] = (byte) 0x39;
        pngData[68] = (byte) 0xF7;
        pngData[69] = (byte) 0xBB;
        pngData[70] = (byte) 0x9E;
        pngData[71] = (byte) 0xEA;
        pngData[72] = (byte) 0x58;
        pngData[73] = (byte) 0x11;
        pngData[74] = (byte) 0xFF;
        pngData[75] = (byte) 0xFC;
        pngData[76] = (byte) 0xFA;
        pngData[77] = (byte) 0xF0;
        pngData[78] = (byte) 0x88;
        pngData[79] = (byte) 0x55;
        pngData[80] = (byte) 0xF8;
        pngData[81] = (byte) 0xCC;
        pngData[82] = (byte) 0xB6;
        pngData[83] = (byte) 0xEC;
        pngData[84] = (byte) 0x63;
        pngData[85] = (byte) 0x21;
        pngData[86] = (byte) 0xFD;
        pngData[87] = (byte) 0xEB;
        pngData[88] = (byte) 0xE2;
        pngData[89] = (byte) 0xF5;
        pngData[90] = (byte) 0xAA;
        pngData[91] = (byte) 0x85;
        pngData[92] = (byte) 0xE9;
        pngData[93] = (byte) 0x4F;
        pngData[94] = (byte) 0x04;
        pngData[95] = (byte) 0xEF;
        pngData[96] = (byte) 0x7F;
        pngData[97] = (byte) 0x49;
        pngData[98] = (byte) 0xF1;
        pngData[99] = (byte) 0x93;
        pngData[100] = (byte) 0x65;
        pngData[101] = (byte) 0xED;
        pngData[102] = (byte) 0x69;
        pngData[103] = (byte) 0x29;
        pngData[104] = (byte) 0xF9;
        pngData[105] = (byte) 0xD2;
        pngData[106] = (byte) 0xBE;
        pngData[107] = (byte) 0xE8;
        pngData[108] = (byte) 0x49;
        pngData[110] = (byte) 0xF6;
        pngData[111] = (byte) 0xB4;
        pngData[112] = (byte) 0x95;
        pngData[113] = (byte) 0xF3;
        pngData[114] = (byte) 0xA0;
        pngData[115] = (byte) 0x79;
        pngData[116] = (byte) 0xFE;
        pngData[117] = (byte) 0xF2;
        pngData[118] = (byte) 0xED;
        pngData[119] = (byte) 0xF8;
        pngData[120] = (byte) 0xC5;
        pngData[121] = (byte) 0xAD;
        pngData[122] = (byte) 0xEB;
        pngData[123] = (byte) 0x5C;
        pngData[124] = (byte) 0x18;
        pngData[125] = (byte) 0xFC;
        pngData[126] = (byte) 0xE4;
        pngData[127] = (byte) 0xD8;
        pngData[128] = (byte) 0xEA;
        pngData[129] = (byte) 0x55;
        pngData[130] = (byte) 0x0E;
        pngData[131] = (byte) 0xED;
        pngData[132] = (byte) 0x6D;
        pngData[133] = (byte) 0x30;
        pngData[134] = (byte) 0xEF;
        pngData[135] = (byte) 0x7A;
        pngData[136] = (byte) 0x42;
        pngData[137] = (byte) 0xFE;
        pngData[138] = (byte) 0xF8;
        pngData[139] = (byte) 0xF6;
        pngData[140] = (byte) 0xE8;
        pngData[141] = (byte) 0x42;
        pngData[143] = (byte) 0xFA;
        pngData[144] = (byte) 0xDA;
        pngData[145] = (byte) 0xC9;
        pngData[146] = (byte) 0xF1;
        pngData[147] = (byte) 0x8F;
        pngData[148] = (byte) 0x60;
        pngData[149] = (byte) 0xF2;
        pngData[150] = (byte) 0x94;
        pngData[151] = (byte) 0x6A;
        pngData[152] = (byte) 0xFF;
        pngData[153] = (byte) 0xFF;
        pngData[154] = (byte) 0xFF;
        pngData[155] = (byte) 0xF7;
        pngData[156] = (byte) 0xBE;
        pngData[157] = (byte) 0xA3;
        pngData[158] = (byte) 0xEB;
        pngData[159] = (byte) 0x60;
        pngData[160] = (byte) 0x1A;
        pngData[161] = (byte) 0xF5;
        pngData[162] = (byte) 0xA8;
        pngData[163] = (byte) 0x83;
        pngData[164] = (byte) 0xF0;
        pngData[165] = (byte) 0x85;
        pngData[166] = (byte) 0x52;
        pngData[167] = (byte) 0xF5;
        pngData[168] = (byte) 0xAE;
        pngData[169] = (byte) 0x8C;
        pngData[170] = (byte) 0xFC;
        pngData[171] = (byte) 0xE1;
        pngData[172] = (byte) 0xD5;
        pngData[173] = (byte) 0xFE;
        pngData[174] = (byte) 0xF6;
        pngData[175] = (byte) 0xF1;
        pngData[176] = (byte) 0xFC;
        pngData[177] = (byte) 0xE7;
        pngData[178] = (byte) 0xDD;
        pngData[179] = (byte) 0xEE;
        pngData[180] = (byte) 0x71;
        pngData[181] = (byte) 0x34;
        pngData[182] = (byte) 0xEB;
        pngData[183] = (byte) 0x58;
        pngData[184] = (byte) 0x11;
        pngData[185] = (byte) 0xF7;
        pngData[186] = (byte) 0xB7;
        pngData[187] = (byte) 0x99;
        pngData[188] = (byte) 0xF9;
        pngData[189] = (byte) 0xCF;
        pngData[190] = (byte) 0xBB;
        pngData[191] = (byte) 0xF3;
        pngData[192] = (byte) 0x9C;
        pngData[193] = (byte) 0x73;
        pngData[194] = (byte) 0xF1;
        pngData[195] = (byte) 0x8C;
        pngData[196] = (byte) 0x5A;
        pngData[197] = (byte) 0xE9;
        pngData[198] = (byte) 0x4B;
        pngData[199] = (byte) 0x09;
        pngData[200] = (byte) 0xFA;
        pngData[201] = (byte) 0xD6;
        pngData[202] = (byte) 0xC5;
        pngData[203] = (byte) 0xEA;
        pngData[204] = (byte) 0x52;
        pngData[205] = (byte) 0x08;
        pngData[206] = (byte) 0xF8;
        pngData[207] = (byte) 0xC2;
        pngData[208] = (byte) 0xA7;
        pngData[209] = (byte) 0xF2;
        pngData[210] = (byte) 0x99;
        pngData[211] = (byte) 0x6D;
        pngData[212] = (byte) 0xE6;
        pngData[213] = (byte) 0x3A;
        pngData[215] = (byte) 0xF4;
        pngData[216] = (byte) 0xA4;
        pngData[217] = (byte) 0x7D;
        pngData[218] = (byte) 0xF9;
        pngData[219] = (byte) 0xC9;
        pngData[220] = (byte) 0xB2;
        pngData[221] = (byte) 0xFD;
        pngData[222] = (byte) 0xEE;
        pngData[223] = (byte) 0xE6;
        pngData[224] = (byte) 0xEF;
        pngData[225] = (byte) 0x81;
        pngData[226] = (byte) 0x4B;
        pngData[227] = (byte) 0xEB;
        pngData[228] = (byte) 0x55;
        pngData[229] = (byte) 0x0E;
        pngData[230] = (byte) 0xF7;
        pngData[231] = (byte) 0xB5;
        pngData[232] = (byte) 0x8C;
        pngData[233] = (byte) 0xFA;
        pngData[234] = (byte) 0xDD;
        pngData[235] = (byte) 0xCF;
        pngData[236] = (byte) 0xF7;
        pngData[237] = (byte) 0x9C;
        pngData[238] = (byte) 0x6B;
        pngData[239] = (byte) 0x70;
        pngData[240] = (byte) 0x16;
        pngData[241] = (byte) 0xE5;
        pngData[242] = (byte) 0xBE;
        pngData[246] = (byte) 0x09;
        pngData[247] = (byte) 0x70;
        pngData[248] = (byte) 0x48;
        pngData[249] = (byte) 0x59;
        pngData[250] = (byte) 0x73;
        pngData[253] = (byte) 0x0B;
        pngData[254] = (byte) 0x12;
        pngData[257] = (byte) 0x0B;
        pngData[258] = (byte) 0x12;
        pngData[259] = (byte) 0x01;
        pngData[260] = (byte) 0xD2;
        pngData[261] = (byte) 0xDD;
        pngData[262] = (byte) 0x7E;
        pngData[263] = (byte) 0xFC;
        pngData[267] = (byte) 0x1C;
        pngData[268] = (byte) 0x74;
        pngData[269] = (byte) 0x45;
        pngData[270] = (byte) 0x58;
        pngData[271] = (byte) 0x74;
        pngData[272] = (byte) 0x53;
        pngData[273] = (byte) 0x6F;
        pngData[274] = (byte) 0x66;
        pngData[275] = (byte) 0x74;
        pngData[276] = (byte) 0x77;
        pngData[277] = (byte) 0x61;
        pngData[278] = (byte) 0x72;
        pngData[279] = (byte) 0x65;
        pngData[281] = (byte) 0x41;
        pngData[282] = (byte) 0x64;
        pngData[283] = (byte) 0x6F;
        pngData[284] = (byte) 0x62;
        pngData[285] = (byte) 0x65;
        pngData[286] = (byte) 0x20;
        pngData[287] = (byte) 0x46;
        pngData[288] = (byte) 0x69;
        pngData[289] = (byte) 0x72;
        pngData[290] = (byte) 0x65;
        pngData[291] = (byte) 0x77;
        pngData[292] = (byte) 0x6F;
        pngData[293] = (byte) 0x72;
        pngData[294] = (byte) 0x6B;
        pngData[295] = (byte) 0x73;
        pngData[296] = (byte) 0x20;
        pngData[297] = (byte) 0x43;
        pngData[298] = (byte) 0x53;
        pngData[299] = (byte) 0x34;
        pngData[300] = (byte) 0x06;
        pngData[301] = (byte) 0xB2;
        pngData[302] = (byte) 0xD3;
        pngData[303] = (byte) 0xA0;
        pngData[307] = (byte) 0x16;
        pngData[308] = (byte) 0x74;
        pngData[309] = (byte) 0x45;
        pngData[310] = (byte) 0x58;
        pngData[311] = (byte) 0x74;
        pngData[312] = (byte) 0x43;
        pngData[313] = (byte) 0x72;
        pngData[314] = (byte) 0x65;
        pngData[315] = (byte) 0x61;
        pngData[316] = (byte) 0x74;
        pngData[317] = (byte) 0x69;
        pngData[318] = (byte) 0x6F;
        pngData[319] = (byte) 0x6E;
        pngData[320] = (byte) 0x20;
        pngData[321] = (byte) 0x54;
        pngData[322] = (byte) 0x69;
        pngData[323] = (byte) 0x6D;
        pngData[324] = (byte) 0x65;
        pngData[326] = (byte) 0x30;
        pngData[327] = (byte) 0x34;
        pngData[328] = (byte) 0x2F;
        pngData[329] = (byte) 0x32;
        pngData[330] = (byte) 0x32;
        pngData[331] = (byte) 0x2F;
        pngData[332] = (byte) 0x31;
        pngData[333] = (byte) 0x30;
        pngData[334] = (byte) 0x23;
        pngData[335] = (byte) 0x40;
        pngData[336] = (byte) 0x69;
        pngData[337] = (byte) 0xD9;
        pngData[340] = (byte) 0x03;
        pngData[341] = (byte) 0x71;
        pngData[342] = (byte) 0x49;
        pngData[343] = (byte) 0x44;
        pngData[344] = (byte) 0x41;
        pngData[345] = (byte) 0x54;
        pngData[346] = (byte) 0x38;
        pngData[347] = (byte) 0x8D;
        pngData[348] = (byte) 0xBD;
        pngData[349] = (byte) 0x94;
        pngData[350] = (byte) 0x5D;
        pngData[351] = (byte) 0x93;
        pngData[352] = (byte) 0xA2;
        pngData[353] = (byte) 0x3A;
        pngData[354] = (byte) 0x10;
        pngData[355] = (byte) 0x86;
        pngData[356] = (byte) 0x51;
        pngData[357] = (byte) 0x10;
        pngData[358] = (byte) 0xE4;
        pngData[359] = (byte) 0x63;
        pngData[360] = (byte) 0xC5;
        pngData[361] = (byte) 0x56;
        pngData[362] = (byte) 0x8C;
        pngData[363] = (byte) 0x01;
        pngData[364] = (byte) 0x21;
        pngData[365] = (byte) 0xD3;
        pngData[366] = (byte) 0x22;
        pngData[367] = (byte) 0x1F;
        pngData[368] = (byte) 0x82;
        pngData[369] = (byte) 0x92;
        pngData[370] = (byte) 0x31;
        pngData[371] = (byte) 0xA0;
        pngData[372] = (byte) 0xC3;
        pngData[373] = (byte) 0x6C;
        pngData[374] = (byte) 0xCD;
        pngData[375] = (byte) 0xFF;
        pngData[376] = (byte) 0xFF;
        pngData[377] = (byte) 0x5F;
        pngData[378] = (byte) 0xA7;
        pngData[379] = (byte) 0x83;
        pngData[380] = (byte) 0xB3;
        pngData[381] = (byte) 0xB3;
        pngData[382] = (byte) 0x7B;
        pngData[383] = (byte) 0x71;
        pngData[384] = (byte) 0xE6;
        pngData[385] = (byte) 0x6A;
        pngData[386] = (byte) 0xAB;
        pngData[387] = (byte) 0xB6;
        pngData[388] = (byte) 0x2F;
        pngData[389] = (byte) 0xBA;
        pngData[390] = (byte) 0x28;
        pngData[391] = (byte) 0x12;
        pngData[392] = (byte) 0x1E;
        pngData[393] = (byte) 0x3A;
        pngData[394] = (byte) 0x6F;
        pngData[395] = (byte) 0xBF;
        pngData[396] = (byte) 0x69;
        pngData[397] = (byte) 0x83;
        pngData[398] = (byte) 0xFD;
        pngData[399] = (byte) 0x4F;
        pngData[400] = (byte) 0x54;
        pngData[401] = (byte) 0xF8;
        pngData[402] = (byte) 0xD7;
        pngData[403] = (byte) 0x61;
        pngData[404] = (byte) 0xFC;
        pngData[405] = (byte) 0x73;
        pngData[406] = (byte) 0xEE;
        pngData[407] = (byte) 0xB5;
        pngData[408] = (byte) 0xB8;
        pngData[409] = (byte) 0x50;
        pngData[410] = (byte) 0x3E;
        pngData[411] = (byte) 0x39;
        pngData[412] = (byte) 0xBF;
        pngData[413] = (byte) 0x7E;
        pngData[414] = (byte) 0xB2;
        pngData[415] = (byte) 0x2C;
        pngData[416] = (byte) 0x96;
        pngData[417] = (byte) 0x88;
        pngData[418] = (byte) 0xB5;
        pngData[419] = (byte) 0x2F;
        pngData[420] = (byte) 0x74;
        pngData[421] = (byte) 0x1C;
        pngData[422] = (byte) 0xF1;
        pngData[423] = (byte) 0xE6;
        pngData[424] = (byte) 0x4C;
        pngData[425] = (byte) 0x0F;
        pngData[426] = (byte) 0xA2;
        pngData[427] = (byte) 0xA6;
        pngData[428] = (byte) 0x15;
        pngData[429] = (byte) 0x4F;
        pngData[430] = (byte) 0x0C;
        pngData[431] = (byte) 0x36;
        pngData[432] = (byte) 0xE2;
        pngData[433] = (byte) 0x5E;
        pngData[434] = (byte) 0x6E;
        pngData[435] = (byte) 0xA7;
        pngData[436] = (byte) 0x7D;
        pngData[437] = (byte) 0xFD;
        pngData[438] = (byte) 0xF4;
        pngData[439] = (byte) 0xDD;
        pngData[440] = (byte) 0xF7;
        pngData[441] = (byte) 0xDC;
        pngData[442] = (byte) 0xC1;
        pngData[443] = (byte) 0xA0;
        pngData[444] = (byte) 0x7D;
        pngData[445] = (byte) 0xB5;
        pngData[446] = (byte) 0x1B;
        pngData[447] = (byte) 0x7C;
        pngData[448] = (byte) 0x10;
        pngData[449] = (byte) 0xF2;
        pngData[450] = (byte) 0x25;
        pngData[451] = (byte) 0x8B;
        pngData[452] = (byte) 0xCE;
        pngData[453] = (byte) 0xDB;
        pngData[454] = (byte) 0xB4;
        pngData[455] = (byte) 0x3B;
        pngData[456] = (byte) 0xD7;
        pngData[457] = (byte) 0x3E;
        pngData[458] = (byte) 0x04;
        pngData[459] = (byte) 0x53;
        pngData[460] = (byte) 0x54;
        pngData[461] = (byte) 0xFD;
        pngData[462] = (byte) 0x3D;
        pngData[463] = (byte) 0x08;
        pngData[464] = (byte) 0x94;
        pngData[465] = (byte) 0x02;
        pngData[466] = (byte) 0xF3;
        pngData[467] = (byte) 0xF0;
        pngData[468] = (byte) 0x28;
        pngData[469] = (byte) 0xF6;
        pngData[470] = (byte) 0xE7;
        pngData[471] = (byte) 0x20;
        pngData[472] = (byte) 0x27;
        pngData[473] = (byte) 0x6E;
        pngData[474] = (byte) 0x06;
        pngData[475] = (byte) 0xE1;
        pngData[476] = (byte) 0xC4;
        pngData[477] = (byte) 0xDD;
        pngData[478] = (byte) 0xDE;
        pngData[479] = (byte) 0xC5;
        pngData[480] = (byte) 0x93;
        pngData[481] = (byte) 0xCB;
        pngData[482] = (byte) 0x39;
        pngData[483] = (byte) 0xA1;
        pngData[484] = (byte) 0xDA;
        pngData[485] = (byte) 0xB6;
        pngData[486] = (byte) 0xA5;
        pngData[487] = (byte) 0xCC;
        pngData[488] = (byte) 0x15;
        pngData[489] = (byte) 0x45;
        pngData[490] = (byte) 0x3B;
        pngData[491] = (byte) 0x71;
        pngData[492] = (byte) 0xED;
        pngData[493] = (byte) 0x26;
        pngData[494] = (byte) 0xC8;
        pngData[495] = (byte) 0x10;
        pngData[496] = (byte) 0x23;
        pngData[497] = (byte) 0x1E;
        pngData[498] = (byte) 0xEB;
        pngData[499] = (byte) 0xA2;
        pngData[500] = (byte) 0xEF;
        pngData[501] = (byte) 0xFD;
        pngData[502] = (byte) 0x0A;
        pngData[503] = (byte) 0x54;
        pngData[504] = (byte) 0xB0;
        pngData[505] = (byte) 0x58;
        pngData[506] = (byte) 0x88;
        pngData[507] = (byte) 0x15;
        pngData[508] = (byte) 0x58;
        pngData[509] = (byte) 0x9E;
        pngData[510] = (byte) 0xB7;
        pngData[511] = (byte) 0x4F;
        pngData[512] = (byte) 0xA0;
        pngData[513] = (byte) 0x3C;
        pngData[514] = (byte) 0xEC;
        pngData[515] = (byte) 0xF7;
        pngData[516] = (byte) 0x0E;
        pngData[517] = (byte) 0x0C;
        pngData[518] = (byte) 0xFB;
        pngData[519] = (byte) 0x03;
        pngData[520] = (byte) 0x96;
        pngData[521] = (byte) 0xF7;
        pngData[522] = (byte) 0xC1;
        pngData[523] = (byte) 0x6B;
        pngData[524] = (byte) 0x43;
        pngData[525] = (byte) 0xAC;
        pngData[526] = (byte) 0x65;
        pngData[527] = (byte) 0xD2;
        pngData[528] = (byte) 0xBA;
        pngData[529] = (byte) 0x85;
        pngData[530] = (byte) 0x35;
        pngData[531] = (byte) 0x2B;
        pngData[532] = (byte) 0x8A;
        pngData[533] = (byte) 0x66;
        pngData[534] = (byte) 0x11;
        pngData[535] = (byte) 0x4B;
        pngData[536] = (byte) 0x29;
        pngData[537] = (byte) 0x8D;
        pngData[538] = (byte) 0xD6;
        pngData[539] = (byte) 0xED;
        pngData[540] = (byte) 0x4F;
        pngData[541] = (byte) 0x9C;
        pngData[542] = (byte) 0x71;
        pngData[543] = (byte) 0xB9;
        pngData[544] = (byte) 0x4B;
        pngData[545] = (byte) 0x38;
        pngData[546] = (byte) 0x53;
        pngData[547] = (byte) 0x89;
        pngData[548] = (byte) 0xBF;
        pngData[549] = (byte) 0xEC;
        pngData[550] = (byte) 0x67;
        pngData[551] = (byte) 0xEE;
        pngData[552] = (byte) 0xC4;
        pngData[553] = (byte) 0xDD;
        pngData[554] = (byte) 0x41;
        pngData[555] = (byte) 0x92;
        pngData[556] = (byte) 0x59;
        pngData[557] = (byte) 0xB4;
        pngData[558] = (byte) 0x14;
        pngData[559] = (byte) 0xF6;
        pngData[560] = (byte) 0x7D;
        pngData[561] = (byte) 0x2F;
        pngData[562] = (byte) 0xE1;
        pngData[563] = (byte) 0x78;
        pngData[564] = (byte) 0x14;
        pngData[565] = (byte) 0x43;
        pngData[566] = (byte) 0x57;
        pngData[567] = (byte) 0xC0;
        pngData[568] = (byte) 0xD0;
        pngData[569] = (byte) 0xC1;
        pngData[570] = (byte) 0xED;
        pngData[571] = (byte) 0xF6;
        pngData[572] = (byte) 0x72;
        pngData[573] = (byte) 0xF3;
        pngData[574] = (byte) 0xC1;
        pngData[575] = (byte) 0xA7;
        pngData[576] = (byte) 0x1D;
        pngData[577] = (byte) 0x9B;
        pngData[578] = (byte) 0x7B;
        pngData[579] = (byte) 0x49;
        pngData[580] = (byte) 0x39;
        pngData[581] = (byte) 0x72;
        pngData[582] = (byte) 0xDD;
        pngData[583] = (byte) 0xB7;
        pngData[584] = (byte) 0x3C;
        pngData[585] = (byte) 0xC4;
        pngData[586] = (byte) 0x51;
        pngData[587] = (byte) 0x29;
        pngData[588] = (byte) 0xC6;
        pngData[589] = (byte) 0xA0;
        pngData[590] = (byte) 0x0B;
        pngData[591] = (byte) 0x03;
        pngData[592] = (byte) 0xC5;
        pngData[593] = (byte) 0x59;
        pngData[594] = (byte) 0x4B;
        pngData[595] = (byte) 0xC5;
        pngData[596] = (byte) 0x19;
        pngData[597] = (byte) 0x2A;
        pngData[598] = (byte) 0xC6;
        pngData[599] = (byte) 0x79;
        pngData[600] = (byte) 0xC0;
        pngData[601] = (byte) 0x94;
        pngData[602] = (byte) 0x8F;
        pngData[603] = (byte) 0x52;
        pngData[604] = (byte) 0x51;
        pngData[605] = (byte) 0xC2;
        pngData[606] = (byte) 0x79;
        pngData[607] = (byte) 0x85;
        pngData[608] = (byte) 0x42;
        pngData[609] = (byte) 0x11;
        pngData[610] = (byte) 0xF7;
        pngData[611] = (byte) 0x1C;
        pngData[612] = (byte) 0xC2;
        pngData[613] = (byte) 0x75;
        pngData[614] = (byte) 0x6B;
        pngData[615] = (byte) 0xA4;
        pngData[616] = (byte) 0x69;
        pngData[617] = (byte) 0xCE;
        pngData[618] = (byte) 0x53;
        pngData[619] = (byte) 0x1D;
        pngData[620] = (byte) 0xBD;
        pngData[621] = (byte) 0x3E;
        pngData[622] = (byte) 0xA1;
        pngData[623] = (byte) 0x13;
        pngData[624] = (byte) 0xCC;
        pngData[625] = (byte) 0x89;
        pngData[626] = (byte) 0x7B;
        pngData[627] = (byte) 0xBA;
        pngData[628] = (byte) 0xFB;
        pngData[629] = (byte) 0x3E;
        pngData[630] = (byte) 0x6C;
        pngData[631] = (byte) 0xAA;
        pngData[632] = (byte) 0x8B;
        pngData[633] = (byte) 0xE5;
        pngData[634] = (byte) 0xBC;
        pngData[635] = (byte) 0x3A;
        pngData[636] = (byte) 0x96;
        pngData[637] = (byte) 0x55;
        pngData[638] = (byte) 0xDB;
        pngData[639] = (byte) 0x02;
        pngData[640] = (byte) 0xA4;
        pngData[641] = (byte) 0x1B;
        pngData[642] = (byte) 0xDA;
        pngData[643] = (byte) 0xB6;
        pngData[644] = (byte) 0x67;
        pngData[645] = (byte) 0x05;
        pngData[646] = (byte) 0x8D;
        pngData[647] = (byte) 0x57;
        pngData[648] = (byte) 0x8F;
        pngData[649] = (byte) 0xE3;
        pngData[650] = (byte) 0x28;
        pngData[651] = (byte) 0x40;
        pngData[652] = (byte) 0x50;
        pngData[653] = (byte) 0x36;
        pngData[654] = (byte) 0x78;
        pngData[655] = (byte) 0x6C;
        pngData[656] = (byte) 0xDF;
        pngData[657] = (byte) 0x88;
        pngData[658] = (byte) 0x7B;
        pngData[659] = (byte) 0x42;
        pngData[660] = (byte) 0x09;
        pngData[661] = (byte) 0x5B;
        pngData[662] = (byte) 0xAC;
        pngData[663] = (byte) 0x62;
        pngData[664] = (byte) 0xCE;
        pngData[665] = (byte) 0x9B;
        pngData[666] = (byte) 0x3C;
        pngData[667] = (byte) 0xAF;
        pngData[668] = (byte) 0xD0;
        pngData[669] = (byte) 0x36;
        pngData[670] = (byte) 0xC1;
        pngData[671] = (byte) 0xC1;
        pngData[672] = (byte) 0xAC;
        pngData[673] = (byte) 0xBC;
        pngData[674] = (byte) 0xBC;
        pngData[675] = (byte) 0xBF;
        pngData[676] = (byte) 0xCA;
        pngData[677] = (byte) 0xCB;
        pngData[678] = (byte) 0xE5;
        pngData[679] = (byte) 0xB2;
        pngData[680] = (byte) 0xE9;
        pngData[681] = (byte) 0x49;
        pngData[682] = (byte) 0x3F;
        pngData[683] = (byte) 0xEC;
        pngData[684] = (byte) 0xD2;
        pngData[685] = (byte) 0x01;
        pngData[686] = (byte) 0x57;
        pngData[687] = (byte) 0x70;
        pngData[688] = (byte) 0x2B;
        pngData[689] = (byte) 0xA1;
        pngData[690] = (byte) 0xF4;
        pngData[691] = (byte) 0xE1;
        pngData[692] = (byte) 0x52;
        pngData[693] = (byte) 0xDE;
        pngData[694] = (byte) 0xD3;
        pngData[695] = (byte) 0x20;
        pngData[696] = (byte) 0x57;
        pngData[697] = (byte) 0xA9;
        pngData[698] = (byte) 0xBA;
        pngData[699] = (byte) 0xC4;
        pngData[700] = (byte) 0xAE;
        pngData[701] = (byte) 0x32;
        pngData[702] = (byte) 0xF3;
        pngData[703] = (byte) 0x90;
        pngData[704] = (byte) 0xD6;
        pngData[705] = (byte) 0x3F;
        pngData[706] = (byte) 0x94;
        pngData[707] = (byte) 0x39;
        pngData[708] = (byte) 0xE9;
        pngData[709] = (byte) 0x7B;
        pngData[710] = (byte) 0x82;
        pngData[711] = (byte) 0x17;
        pngData[712] = (byte) 0xAD;
        pngData[713] = (byte) 0xEF;
        pngData[714] = (byte) 0x17;
        pngData[715] = (byte) 0xD7;
        pngData[716] = (byte) 0xE1;
        pngData[717] = (byte) 0x1E;
        pngData[718] = (byte) 0x26;
        pngData[719] = (byte) 0x30;
        pngData[720] = (byte) 0xC9;
        pngData[721] = (byte) 0x5D;
        pngData[722] = (byte) 0x61;
        pngData[723] = (byte) 0xC4;
        pngData[724] = (byte) 0x16;
        pngData[725] = (byte) 0xA6;
        pngData[726] = (byte) 0x56;
        pngData[727] = (byte) 0x43;
        pngData[728] = (byte) 0xA4;
        pngData[729] = (byte) 0x57;
        pngData[730] = (byte) 0x14;
        pngData[731] = (byte) 0xAB;
        pngData[732] = (byte) 0x69;
        pngData[733] = (byte) 0xFF;
        pngData[734] = (byte) 0x26;
        pngData[735] = (byte) 0x08;
        pngData[736] = (byte) 0x1C;
        pngData[737] = (byte) 0x6F;
        pngData[738] = (byte) 0xF8;
        pngData[739] = (byte) 0xE4;
        pngData[740] = (byte) 0x96;
        pngData[741] = (byte) 0xDE;
        pngData[742] = (byte) 0x72;
        pngData[743] = (byte) 0x97;
        pngData[744] = (byte) 0xBC;
        pngData[745] = (byte) 0x8A;
        pngData[746] = (byte) 0xF5;
        pngData[747] = (byte) 0x7A;
        pngData[748] = (byte) 0xA9;
        pngData[749] = (byte) 0xDC;
        pngData[750] = (byte) 0xEB;
        pngData[751] = (byte) 0x95;
        pngData[752] = (byte) 0x69;
        pngData[753] = (byte) 0x6E;
        pngData[754] = (byte) 0xC6;
        pngData[755] = (byte) 0xC3;
        pngData[756] = (byte) 0xEE;
        pngData[757] = (byte) 0x6D;
        pngData[758] = (byte) 0xDB;
        pngData[759] = (byte) 0x24;
        pngData[760] = (byte) 0x21;
        pngData[761] = (byte) 0x77;
        pngData[762] = (byte) 0x93;
        pngData[763] = (byte) 0x44;
        pngData[764] = (byte) 0xFE;
        pngData[765] = (byte) 0xE6;
        pngData[766] = (byte) 0xBE;
        pngData[767] = (byte) 0xC7;
        pngData[768] = (byte) 0xE8;
        pngData[769] = (byte) 0xE5;
        pngData[770] = (byte) 0x8B;
        pngData[771] = (byte) 0x4F;
        pngData[772] = (byte) 0x3F;
        pngData[773] = (byte) 0x1C;
        pngData[774] = (byte) 0x96;
        pngData[775] = (byte) 0xA6;
        pngData[776] = (byte) 0xBA;
        pngData[777] = (byte) 0x51;
        pngData[778] = (byte) 0xF3;
        pngData[779] = (byte) 0x4C;
        pngData[780] = (byte) 0x35;
        pngData[781] = (byte) 0x3F;
        pngData[782] = (byte) 0x30;
        pngData[783] = (byte) 0x57;
        pngData[784] = (byte) 0x9B;
        pngData[785] = (byte) 0xC9;
        pngData[786] = (byte) 0x52;
        pngData[787] = (byte) 0xF1;
        pngData[788] = (byte) 0x0C;
        pngData[789] = (byte) 0x8E;
        pngData[790] = (byte) 0xDB;
        pngData[791] = (byte) 0x5F;
        pngData[792] = (byte) 0xF5;
        pngData[793] = (byte) 0x66;
        pngData[794] = (byte) 0x09;
        pngData[795] = (byte) 0x96;
        pngData[796] = (byte) 0xA9;
        pngData[797] = (byte) 0x56;
        pngData[798] = (byte) 0x39;
        pngData[799] = (byte) 0x79;
        pngData[800] = (byte) 0xAD;
        pngData[801] = (byte) 0x22;
        pngData[802] = (byte) 0x1E;
        pngData[803] = (byte) 0xDA;
        pngData[804] = (byte) 0xD1;
        pngData[805] = (byte) 0xC3;
        pngData[806] = (byte) 0x64;
        pngData[807] = (byte) 0x8B;
        pngData[808] = (byte) 0x74;
        pngData[809] = (byte) 0x23;
        pngData[810] = (byte) 0x78;
        pngData[811] = (byte) 0xEE;
        pngData[812] = (byte) 0x52;
        pngData[813] = (byte) 0xB4;
        pngData[814] = (byte) 0x5A;
        pngData[815] = (byte) 0x5F;
        pngData[816] = (byte) 0x3B;
        pngData[817] = (byte) 0x53;
        pngData[818] = (byte) 0x4C;
        pngData[819] = (byte) 0x3D;
        pngData[820] = (byte) 0x50;
        pngData[821] = (byte) 0x84;
        pngData[822] = (byte) 0xD4;
        pngData[823] = (byte) 0x83;
        pngData[824] = (byte) 0xC5;
        pngData[825] = (byte) 0x97;
        pngData[826] = (byte) 0xCF;
        pngData[827] = (byte) 0x1A;
        pngData[828] = (byte) 0xAE;
        pngData[829] = (byte) 0xED;
        pngData[830] = (byte) 0x90;
        pngData[831] = (byte) 0xE7;
        pngData[832] = (byte) 0x51;
        pngData[833] = (byte) 0xED;
        pngData[834] = (byte) 0x86;
        pngData[835] = (byte) 0xC4;
        pngData[836] = (byte) 0xDD;
        pngData[837] = (byte) 0x80;
        pngData[838] = (byte) 0x72;
        pngData[839] = (byte) 0x76;
        pngData[840] = (byte) 0xB0;
        pngData[841] = (byte) 0xE9;
        pngData[842] = (byte) 0x3E;
        pngData[843] = (byte) 0xB9;
        pngData[844] = (byte) 0xD6;
        pngData[845] = (byte) 0x5B;
        pngData[846] = (byte) 0x5A;
        pngData[847] = (byte) 0x95;
        pngData[848] = (byte) 0x69;
        pngData[849] = (byte) 0x59;
        pngData[850] = (byte) 0x3E;
        pngData[851] = (byte) 0xD0;
        pngData[852] = (byte) 0x4A;
        pngData[853] = (byte) 0xC5;
        pngData[854] = (byte) 0x99;
        pngData[855] = (byte) 0xFC;
        pngData[856] = (byte) 0x90;
        pngData[857] = (byte) 0x01;
        pngData[858] = (byte) 0x6B;
        pngData[859] = (byte) 0xC3;
        pngData[860] = (byte) 0xF5;
        pngData[861] = (byte) 0x81;
        pngData[862] = (byte) 0x3E;
        pngData[863] = (byte) 0x89;
        pngData[864] = (byte) 0x10;
        pngData[865] = (byte) 0x2B;
        pngData[866] = (byte) 0x77;
        pngData[867] = (byte) 0xE2;
        pngData[868] = (byte) 0x7A;
        pngData[869] = (byte) 0x6D;
        pngData[870] = (byte) 0x0B;
        pngData[871] = (byte) 0x16;
        pngData[872] = (byte) 0x8A;
        pngData[873] = (byte) 0xA0;
        pngData[874] = (byte) 0x22;
        pngData[875] = (byte) 0xF9;
        pngData[876] = (byte) 0xDA;
        pngData[877] = (byte) 0xF6;
        pngData[878] = (byte) 0xE9;
        pngData[879] = (byte) 0x33;
        pngData[880] = (byte) 0x7B;
        pngData[881] = (byte) 0xE2;
        pngData[882] = (byte) 0x7E;
        pngData[883] = (byte) 0x50;
        pngData[884] = (byte) 0x57;
        pngData[885] = (byte) 0xA3;
        pngData[886] = (byte) 0x89;
        pngData[887] = (byte) 0xFB;
        pngData[888] = (byte) 0x83;
        pngData[889] = (byte) 0xB1;
        pngData[890] = (byte) 0x66;
        pngData[891] = (byte) 0x07;
        pngData[892] = (byte) 0xA7;
        pngData[893] = (byte) 0x0E;
        pngData[894] = (byte) 0xD6;
        pngData[895] = (byte) 0x04;
        pngData[896] = (byte) 0x2D;
        pngData[897] = (byte) 0x53;
        pngData[898] = (byte) 0x6B;
        pngData[899] = (byte) 0x09;
        pngData[900] = (byte) 0xFB;
        pngData[901] = (byte) 0x32;
        pngData[902] = (byte) 0x3D;
        pngData[903] = (byte) 0x15;
        pngData[904] = (byte) 0x3F;
        pngData[905] = (byte) 0xA8;
        pngData[906] = (byte) 0xE0;
        pngData[907] = (byte) 0x66;
        pngData[908] = (byte) 0x49;
        pngData[909] = (byte) 0x7E;
        pngData[910] = (byte) 0x88;
        pngData[911] = (byte) 0x6E;
        pngData[912] = (byte) 0x57;
        pngData[913] = (byte) 0xAD;
        pngData[914] = (byte) 0x6F;
        pngData[915] = (byte) 0xD4;
        pngData[916] = (byte) 0x85;
        pngData[917] = (byte) 0xE1;
        pngData[918] = (byte) 0x30;
        pngData[919] = (byte) 0x0E;
        pngData[920] = (byte) 0xC1;
        pngData[921] = (byte) 0x0F;
        pngData[922] = (byte) 0xA3;
        pngData[923] = (byte) 0x6D;
        pngData[924] = (byte) 0xE7;
        pngData[925] = (byte) 0x58;
        pngData[926] = (byte) 0x32;
        pngData[927] = (byte) 0x61;
        pngData[928] = (byte) 0x1F;
        pngData[929] = (byte) 0xE2;
        pngData[930] = (byte) 0x80;
        pngData[931] = (byte) 0xFC;
        pngData[932] = (byte) 0x3C;
        pngData[933] = (byte) 0xB8;
        pngData[934] = (byte) 0xAE;
        pngData[935] = (byte) 0x74;
        pngData[936] = (byte) 0x7F;
        pngData[937] = (byte) 0x73;
        pngData[938] = (byte) 0x77;
        pngData[939] = (byte) 0xD4;
        pngData[940] = (byte) 0xBD;
        pngData[941] = (byte) 0x27;
        pngData[942] = (byte) 0xF7;
        pngData[943] = (byte) 0x6D;
        pngData[944] = (byte) 0x9D;
        pngData[945] = (byte) 0x37;
        pngData[946] = (byte) 0xD7;
        pngData[947] = (byte) 0x60;
        pngData[948] = (byte) 0x45;
        pngData[949] = (byte) 0x3A;
        pngData[950] = (byte) 0xC8;
        pngData[951] = (byte) 0x60;
        pngData[952] = (byte) 0x33;
        pngData[953] = (byte) 0x83;
        pngData[954] = (byte) 0x27;
        pngData[955] = (byte) 0x77;
        pngData[956] = (byte) 0x6B;
        pngData[957] = (byte) 0x16;
        pngData[958] = (byte) 0xF3;
        pngData[959] = (byte) 0x8D;
        pngData[960] = (byte) 0xBF;
        pngData[961] = (byte) 0xED;
        pngData[962] = (byte) 0x18;
        pngData[963] = (byte) 0xBB;
        pngData[964] = (byte) 0x1C;
        pngData[965] = (byte) 0x30;
        pngData[966] = (byte) 0x53;
        pngData[967] = (byte) 0x0D;
        pngData[968] = (byte) 0x62;
        pngData[969] = (byte) 0x91;
        pngData[970] = (byte) 0xE6;
        pngData[971] = (byte) 0x39;
        pngData[972] = (byte) 0x84;
        pngData[973] = (byte) 0x6D;
        pngData[974] = (byte) 0xEC;
        pngData[975] = (byte) 0x19;
        pngData[976] = (byte) 0x8C;
        pngData[977] = (byte) 0x37;
        pngData[978] = (byte) 0x73;
        pngData[979] = (byte) 0x3A;
        pngData[980] = (byte) 0xF6;
        pngData[981] = (byte) 0x28;
        pngData[982] = (byte) 0x49;
        pngData[983] = (byte) 0x8C;
        pngData[984] = (byte) 0xD5;
        pngData[985] = (byte) 0x38;
        pngData[986] = (byte) 0xD9;
        pngData[987] = (byte) 0x89;
        pngData[988] = (byte) 0x7F;
        pngData[989] = (byte) 0x71;
        pngData[990] = (byte) 0xCB;
        pngData[991] = (byte) 0xB4;
        pngData[992] = (byte) 0xFB;
        pngData[993] = (byte) 0xE4;
        pngData[994] = (byte) 0xA2;
        pngData[995] = (byte) 0xC7;
        pngData[996] = (byte) 0xE2;
        pngData[997] = (byte) 0xAC;
        pngData[998] = (byte) 0x59;
        pngData[999] = (byte) 0x8D;
        pngData[1000] = (byte) 0xD5;
        pngData[1001] = (byte) 0x9A;
        pngData[1002] = (byte) 0x1A;
        pngData[1003] = (byte) 0xDB;
        pngData[1004] = (byte) 0xDC;
        pngData[1005] = (byte) 0xEA;
        pngData[1006] = (byte) 0x5E;
        pngData[1007] = (byte) 0x73;
        pngData[1008] = (byte) 0x1F;
        pngData[1009] = (byte) 0x89;
        pngData[1010] = (byte) 0x38;
        pngData[1011] = (byte) 0x19;
        pngData[1013] = (byte) 0xC0;
        pngData[1014] = (byte) 0x7E;
        pngData[1015] = (byte) 0x82;
        pngData[1016] = (byte) 0x37;
        pngData[1017] = (byte) 0x71;
        pngData[1018] = (byte) 0x33;
        pngData[1019] = (byte) 0xF2;
        pngData[1020] = (byte) 0x9A;
        pngData[1021] = (byte) 0x97;
        pngData[1022] = (byte) 0x28;
        pngData[1023] = (byte) 0xD5;
        pngData[1024] = (byte) 0x4F;
        pngData[1025] = (byte) 0xF7;
        pngData[1026] = (byte) 0x8D;
        pngData[1027] = (byte) 0x39;
        pngData[1028] = (byte) 0x9D;
        pngData[1029] = (byte) 0x74;
        pngData[1030] = (byte) 0xC9;
        pngData[1031] = (byte) 0xD6;
        pngData[1032] = (byte) 0x4C;
        pngData[1033] = (byte) 0xB9;
        pngData[1034] = (byte) 0xB2;
        pngData[1035] = (byte) 0xEB;
        pngData[1036] = (byte) 0x92;
        pngData[1037] = (byte) 0x3F;
        pngData[1038] = (byte) 0x74;
        pngData[1039] = (byte) 0x98;
        pngData[1040] = (byte) 0xA5;
        pngData[1041] = (byte) 0x17;
        pngData[1042] = (byte) 0xCD;
        pngData[1043] = (byte) 0xD5;
        pngData[1044] = (byte) 0x2E;
        pngData[1045] = (byte) 0x3B;
        pngData[1046] = (byte) 0xB3;
        pngData[1047] = (byte) 0x30;
        pngData[1048] = (byte) 0xD2;
        pngData[1049] = (byte) 0xFF;
        pngData[1050] = (byte) 0x37;
        pngData[1051] = (byte) 0xC1;
        pngData[1052] = (byte) 0x6C;
        pngData[1053] = (byte) 0x13;
        pngData[1054] = (byte) 0xC4;
        pngData[1055] = (byte) 0xA3;
        pngData[1056] = (byte) 0xE6;
        pngData[1057] = (byte) 0x96;
        pngData[1058] = (byte) 0xAB;
        pngData[1059] = (byte) 0xD5;
        pngData[1060] = (byte) 0xDE;
        pngData[1061] = (byte) 0xEA;
        pngData[1062] = (byte) 0xFB;
        pngData[1063] = (byte) 0x19;
        pngData[1064] = (byte) 0x77;
        pngData[1065] = (byte) 0xFB;
        pngData[1066] = (byte) 0x03;
        pngData[1067] = (byte) 0x69;
        pngData[1068] = (byte) 0xD6;
        pngData[1069] = (byte) 0x60;
        pngData[1070] = (byte) 0x0F;
        pngData[1071] = (byte) 0x03;
        pngData[1072] = (byte) 0xE2;
        pngData[1073] = (byte) 0x23;
        pngData[1074] = (byte) 0xE0;
        pngData[1075] = (byte) 0xB7;
        pngData[1076] = (byte) 0xE7;
        pngData[1077] = (byte) 0x7C;
        pngData[1078] = (byte) 0x98;
        pngData[1079] = (byte) 0x2E;
        pngData[1080] = (byte) 0x2F;
        pngData[1081] = (byte) 0xFB;
        pngData[1082] = (byte) 0x7C;
        pngData[1083] = (byte) 0x9A;
        pngData[1084] = (byte) 0x7C;
        pngData[1085] = (byte) 0xA6;
        pngData[1086] = (byte) 0xB9;
        pngData[1087] = (byte) 0xE4;
        pngData[1088] = (byte) 0x87;
        pngData[1089] = (byte) 0x77;
        pngData[1090] = (byte) 0x58;
        pngData[1091] = (byte) 0xE2;
        pngData[1092] = (byte) 0xE8;
        pngData[1093] = (byte) 0xB2;
        pngData[1094] = (byte) 0xF5;
        pngData[1095] = (byte) 0x58;
        pngData[1096] = (byte) 0x6B;
        pngData[1097] = (byte) 0xEE;
        pngData[1098] = (byte) 0x88;
        pngData[1099] = (byte) 0xB6;
        pngData[1100] = (byte) 0x9F;
        pngData[1101] = (byte) 0x83;
        pngData[1102] = (byte) 0x5C;
        pngData[1103] = (byte) 0x2F;
        pngData[1104] = (byte) 0xC2;
        pngData[1105] = (byte) 0x79;
        pngData[1106] = (byte) 0x6D;
        pngData[1107] = (byte) 0xE9;
        pngData[1108] = (byte) 0xBE;
        pngData[1109] = (byte) 0xF9;
        pngData[1110] = (byte) 0x67;
        pngData[1111] = (byte) 0x7D;
        pngData[1112] = (byte) 0x54;
        pngData[1113] = (byte) 0x3C;
        pngData[1114] = (byte) 0x73;
        pngData[1115] = (byte) 0x9A;
        pngData[1116] = (byte) 0x0C;
        pngData[1117] = (byte) 0xD1;
        pngData[1118] = (byte) 0x91;
        pngData[1119] = (byte) 0xB8;
        pngData[1120] = (byte) 0x7B;
        pngData[1121] = (byte) 0x9E;
        pngData[1122] = (byte) 0xF7;
        pngData[1123] = (byte) 0xBB;
        pngData[1124] = (byte) 0x90;
        pngData[1125] = (byte) 0xAB;
        pngData[1126] = (byte) 0x24;
        pngData[1127] = (byte) 0xFA;
        pngData[1128] = (byte) 0x6E;
        pngData[1129] = (byte) 0xEE;
        pngData[1130] = (byte) 0xD8;
        pngData[1131] = (byte) 0x21;
        pngData[1132] = (byte) 0xB5;
        pngData[1133] = (byte) 0xB1;
        pngData[1134] = (byte) 0xCE;
        pngData[1135] = (byte) 0xE9;
        pngData[1136] = (byte) 0xEA;
        pngData[1137] = (byte) 0x45;
        pngData[1138] = (byte) 0x2E;
        pngData[1139] = (byte) 0xCD;
        pngData[1140] = (byte) 0x9A;
        pngData[1141] = (byte) 0x07;
        pngData[1142] = (byte) 0x9E;
        pngData[1143] = (byte) 0x55;
        pngData[1144] = (byte) 0x1E;
        pngData[1145] = (byte) 0xA1;
        pngData[1146] = (byte) 0xA7;
        pngData[1147] = (byte) 0x40;
        pngData[1148] = (byte) 0x1C;
        pngData[1149] = (byte) 0xCE;
        pngData[1150] = (byte) 0x3F;
        pngData[1151] = (byte) 0x01;
        pngData[1152] = (byte) 0x9C;
        pngData[1153] = (byte) 0x23;
        pngData[1154] = (byte) 0x1B;
        pngData[1155] = (byte) 0x4F;
        pngData[1156] = (byte) 0xC6;
        pngData[1157] = (byte) 0x73;
        pngData[1158] = (byte) 0x80;
        pngData[1159] = (byte) 0xE1;
        pngData[1160] = (byte) 0x47;
        pngData[1161] = (byte) 0x90;
        pngData[1162] = (byte) 0x53;
        pngData[1163] = (byte) 0x63;
        pngData[1164] = (byte) 0x01;
        pngData[1165] = (byte) 0x48;
        pngData[1166] = (byte) 0xDF;
        pngData[1167] = (byte) 0x92;
        pngData[1168] = (byte) 0x54;
        pngData[1169] = (byte) 0x81;
        pngData[1170] = (byte) 0x47;
        pngData[1171] = (byte) 0x09;
        pngData[1172] = (byte) 0xE6;
        pngData[1173] = (byte) 0xB7;
        pngData[1174] = (byte) 0xF3;
        pngData[1175] = (byte) 0xAC;
        pngData[1176] = (byte) 0x7B;
        pngData[1177] = (byte) 0xD8;
        pngData[1178] = (byte) 0x18;
        pngData[1179] = (byte) 0x89;
        pngData[1180] = (byte) 0x19;
        pngData[1181] = (byte) 0x49;
        pngData[1182] = (byte) 0xDB;
        pngData[1183] = (byte) 0x4B;
        pngData[1184] = (byte) 0x51;
        pngData[1185] = (byte) 0x1C;
        pngData[1186] = (byte) 0x71;
        pngData[1187] = (byte) 0x14;
        pngData[1188] = (byte) 0x1B;
        pngData[1189] = (byte) 0x2A;
        pngData[1190] = (byte) 0x6A;
        pngData[1191] = (byte) 0xBB;
        pngData[1192] = (byte) 0xD4;
        pngData[1193] = (byte) 0x37;
        pngData[1194] = (byte) 0x44;
        pngData[1195] = (byte) 0xCA;
        pngData[1196] = (byte) 0x07;
        pngData[1197] = (byte) 0xD9;
        pngData[1198] = (byte) 0x69;
        pngData[1199] = (byte) 0xF7;
        pngData[1200] = (byte) 0xDE;
        pngData[1201] = (byte) 0x3F;
        pngData[1202] = (byte) 0xB9;
        pngData[1203] = (byte) 0x34;
        pngData[1204] = (byte) 0x27;
        pngData[1205] = (byte) 0xE9;
        pngData[1206] = (byte) 0xF4;
        pngData[1207] = (byte) 0x52;
        pngData[1208] = (byte) 0x5E;
        pngData[1209] = (byte) 0xF5;
        pngData[1210] = (byte) 0x34;
        pngData[1211] = (byte) 0x5D;
        pngData[1212] = (byte) 0xAD;
        pngData[1213] = (byte) 0xE8;
        pngData[1214] = (byte) 0xED;
        pngData[1215] = (byte) 0xE0;
        pngData[1216] = (byte) 0xFC;
        pngData[1217] = (byte) 0xFB;
        pngData[1218] = (byte) 0xB9;
        pngData[1219] = (byte) 0xFE;
        pngData[1220] = (byte) 0x77;
        pngData[1221] = (byte) 0xF1;
        pngData[1222] = (byte) 0x1F;
        pngData[1223] = (byte) 0xB0;
        pngData[1224] = (byte) 0x73;
        pngData[1225] = (byte) 0xC1;
        pngData[1226] = (byte) 0xB0;
        pngData[1227] = (byte) 0xBE;
        pngData[1228] = (byte) 0xD1;
        pngData[1229] = (byte) 0xD3;
        pngData[1230] = (byte) 0x43;
        pngData[1235] = (byte) 0x49;
        pngData[1236] = (byte) 0x45;
        pngData[1237] = (byte) 0x4E;
        pngData[1238] = (byte) 0x44;
        pngData[1239] = (byte) 0xAE;
        pngData[1240] = (byte) 0x42;
        pngData[1241] = (byte) 0x60;
        pngData[1242] = (byte) 0x82;
        // The six alignment values are distinct strings; computeOffset and drawTextItem depend
        // only on their identity, never on their digits.
        ALIGN_START = "0";
        ALIGN_MIDDLE = "1";
        ALIGN_END = "2";
        ALIGN_LEFT = "3";
        ALIGN_CENTER = "4";
        ALIGN_RIGHT = "5";

        Font.getFont(0, 4, 8);
        boldFont = Font.getFont(0, 1, 8);
    }

    /**
     * Decodes the embedded bytes into a new immutable Image on every call, using the full array
     * length. Nothing is cached, so repeated calls decode again. createImage throws
     * IllegalArgumentException if the bytes cannot be decoded.
     */
    public static Image loadLogo() {
        return Image.createImage(pngData, 0, pngData.length);
    }

    /**
     * Wraps a Vector of child items as a container row. Width, height and background go in as
     * Integers under "r", "q" and "k". "l" is fixed at -1, which fillBox and strokeBox treat as
     * draw nothing, so the container has no border. The selectable flag lands in "b" and the two
     * label strings in "e" and "f"; no "a" tag is set here. For example, addHintItem calls it with
     * "n" and two empty strings.
     */
    public static Hashtable createVectorItem(Vector children, int w, int h, int bg, String selectable, String left, String right) {
        Hashtable item = new Hashtable();
        item.put("c", children);
        item.put("r", new Integer(w));
        item.put("q", new Integer(h));
        item.put("k", new Integer(bg));
        item.put("l", new Integer(-1));
        item.put("b", selectable);
        item.put("e", left);
        item.put("f", right);
        return item;
    }

    /**
     * Builds an image entry tagged "2" whose content "c" is the Image itself, so drawImageItem can
     * cast it back. The x under "d" starts at 0 and the border "l" at -1, so drawImageItem draws
     * no frame unless a caller replaces "l". "h" holds the vertical alignment that drawImageItem
     * passes to computeOffset.
     */
    public static Hashtable createImageItem(String selectable, Image img, String left, String align, String vAlign, String extra) {
        Hashtable item = new Hashtable();
        item.put("a", "2");
        item.put("b", selectable);
        item.put("c", img);
        item.put("d", new Integer(0));
        item.put("e", left);
        item.put("f", align);
        item.put("h", vAlign);
        item.put("s", extra);
        item.put("l", new Integer(-1));
        return item;
    }

    /**
     * Builds a masked input entry on top of a text entry, retagged as "3". The colours land in
     * "j", "k" and "l", which drawInputItem reads as text colour, background and border.
     * "u" decides masking: drawInputItem replaces the text with one
     * "*" per character only when "u" is the very literal "n".
     */
    public static Hashtable createMaskedField(String selectable, String text, String right, String align, String vAlign, String extra,
                                              Font font, int color, int bgColor, int border, int w, int h, String showText) {
        // Reuses createTextItem for the common keys with x 5 and width 0. It then overwrites "r"
        // with an Integer width and adds the height "q", which drawInputItem needs and
        // createTextItem does not set.
        Hashtable item = createTextItem(selectable, text, 5, right, align, vAlign, extra, font, color, bgColor, border, ALIGN_CENTER, 0);
        item.put("a", "3");
        item.put("r", new Integer(w));
        item.put("q", new Integer(h));
        item.put("n", new Integer(60));
        item.put("u", showText);
        return item;
    }

    /**
     * Builds an entry tagged "6" with the keys drawCheckItem reads: a 14 by 14 box under "r" and
     * "q", and the checked flag "z" set to "n" so it starts unchecked. Text, colours and font come
     * from createTextItem with x 5 and ALIGN_CENTER.
     */
    public static Hashtable createSelectField(String selectable, String text, String right, String align, String vAlign, String extra,
                                              Font font, int color, int bgColor, int border) {
        Hashtable item = createTextItem(selectable, text, 5, right, align, vAlign, extra, font, color, bgColor, border, ALIGN_CENTER, 0);
        item.put("a", "6");
        item.put("r", new Integer(14));
        item.put("q", new Integer(14));
        // drawCheckItem fills the inner square with palette[1] only when "z" is the same object as
        // the literal "y". Any other value, this "n" included, paints the square in the background
        // colour.
        item.put("z", "n");
        return item;
    }

    /**
     * Appends to list a single-child container whose child is tagged "5" and fills the full width
     * and height. Its vertical alignment is ALIGN_MIDDLE, which is neither ALIGN_START nor ALIGN_END,
     * so computeOffset centres it.
     */
    public static void addHintItem(Vector list, int height, int bgColor, int width) {
        Vector children = new Vector();
        Hashtable item = new Hashtable();
        item.put("a", "5");
        item.put("h", ALIGN_MIDDLE);
        item.put("d", new Integer(0));
        item.put("r", new Integer(width));
        item.put("q", new Integer(height));
        item.put("k", new Integer(bgColor));
        item.put("l", new Integer(-1));
        children.addElement(item);
        // The wrapper is not selectable ("n") and has empty labels. Its width, height and
        // background repeat the child's, so the child fills it exactly, and computeOffset gives
        // the child a zero offset because both heights are equal.
        list.addElement(createVectorItem(children, width, height, bgColor, "n", "", ""));
    }

    /**
     * Base builder for text-bearing entries, tagged "1". Numbers go in as Integers except the
     * width, which is stored as a String under "r"; drawTextItem reads it through toString, so
     * both forms parse. A width of 0 lets drawTextItem widen the box to fit the label. hAlign
     * lands in "g", and the colours go in "j", "k" and "l", where -1 suppresses the fill or the
     * border.
     */
    public static Hashtable createTextItem(String selectable, String text, int x, String right, String align, String vAlign, String extra,
                                           Font font, int color, int bgColor, int border, String hAlign, int width) {
        Hashtable item = new Hashtable();
        item.put("a", "1");
        item.put("b", selectable);
        item.put("c", text);
        item.put("d", new Integer(x));
        item.put("e", right);
        item.put("f", align);
        item.put("h", vAlign);
        item.put("s", extra);
        item.put("i", font);
        item.put("j", new Integer(color));
        item.put("k", new Integer(bgColor));
        item.put("l", new Integer(border));
        item.put("g", hAlign);
        item.put("r", String.valueOf(width));
        return item;
    }

    /**
     * Builds the panel that drawListBox reads, tagged "b". It holds an empty line Vector, "v" set
     * to "n" so the animated strip shows, the first argument under "x" as the auto-scroll switch,
     * and the scroll "w" at "0"; every number is stored as a String. Example with screenW 240,
     * screenH 320 and margin 20: width is 240 / 4 * 3 = 180, height is min(120, 260) = 120, x is
     * (240 - 180) / 2 = 30, and y is (320 - 120) / 2 - 10 = 90.
     */
    public static Hashtable createMenuPanel(String first, int screenW, int screenH, int margin) {
        Hashtable panel = new Hashtable();
        // Divides before multiplying, so the width rounds down to a multiple of 3: screenW 250
        // gives 62 * 3 = 186, not 187.
        int width = screenW / 4 * 3;
        // Caps the height at six margins but never lets it exceed the screen minus three margins.
        // With screenH 100 and margin 20, 6 * 20 = 120 exceeds 100 - 60 = 40, so the height is 40.
        // With screenH 60 and the same margin the height becomes 0.
        int height = 6 * margin > screenH - 3 * margin ? screenH - 3 * margin : 6 * margin;
        panel.put("a", "b");
        panel.put("c", new Vector());
        panel.put("v", "n");
        panel.put("x", first);
        panel.put("w", "0");
        panel.put("r", String.valueOf(width));
        panel.put("q", String.valueOf(height));
        // Horizontal centring uses integer division, so an odd leftover puts the extra pixel on
        // the right: screenW 241 gives width 180 and x (241 - 180) / 2 = 30, leaving 31 px on the
        // right.
        panel.put("d", String.valueOf((screenW - width) / 2));
        panel.put("m", String.valueOf((screenH - height) / 2 - margin / 2));
        return panel;
    }

    /**
     * Replaces "c" with a fresh one-element Vector holding the text, like the Vector
     * createVectorItem stores, but holding a String. A null item is ignored rather than throwing.
     */
    public static void setItemText(Hashtable item, String text) {
        if (item != null) {
            Vector children = new Vector();
            children.addElement(text);
            item.put("c", children);
        }
    }

    /**
     * Bundles a rectangle as Integers under the keys the items use for position and size: "d" and
     * "m" for x and y, "r" and "q" for width and height. The same parseInt-on-toString reading
     * used by the draw methods works on it.
     */
    public static Hashtable createRect(int x, int y, int width, int height) {
        Hashtable rect = new Hashtable();
        rect.put("d", new Integer(x));
        rect.put("m", new Integer(y));
        rect.put("r", new Integer(width));
        rect.put("q", new Integer(height));
        return rect;
    }

    /**
     * Overwrites the content and both labels in place. Unlike setItemText, "c" becomes the bare
     * String, which drawTextItem's toString prints directly. A null item throws
     * NullPointerException, and because Hashtable rejects null values, a null text or label throws
     * too.
     */
    public static void setItemLabels(Hashtable item, String text, String leftLabel, String rightLabel) {
        item.put("c", text);
        item.put("e", leftLabel);
        item.put("f", rightLabel);
    }

    /**
     * Returns an item's top offset inside its parent along one axis: 0 for ALIGN_START, the full
     * slack for ALIGN_END, and half the slack for anything else. With itemSize 12 and parentSize
     * 30 these are 0, 18 and 9. If the item is larger than the parent the slack is negative; 40 in
     * 30 centres at -5, so the item overhangs both edges.
     */
    private static int computeOffset(String align, int itemSize, int parentSize) {
        return align == ALIGN_START
                ? 0
                : align == ALIGN_END
                ? parentSize - itemSize
                : (parentSize - itemSize) / 2;
    }

    /**
     * Paints a text entry and reports its row. The box sits at "d" and at computeOffset of the
     * font height within containerHeight, shifted by scrollY + offsetY, and "g" positions the
     * label. The keys "i", "d", "h", "j", "k", "r", "l", "g" and "c" must all be present; a
     * missing one throws NullPointerException at its toString.
     */
    public static Object[] drawTextItem(Graphics g, Hashtable item, int containerHeight, Hashtable cursor,
                                        int scrollY, int offsetY, int[] palette) {
        Font font = (Font) item.get("i");
        int x = Integer.parseInt(item.get("d").toString());
        int yOffset = computeOffset(item.get("h").toString(), font.getHeight(), containerHeight);
        int color = Integer.parseInt(item.get("j").toString());
        int bgColor = Integer.parseInt(item.get("k").toString());
        int width = Integer.parseInt(item.get("r").toString());
        Integer.parseInt(item.get("l").toString());
        String align = item.get("g").toString();
        String label = item.get("c").toString();

        // Widens the box to the label plus 2 px when it is too narrow: a stored width of 0 with a
        // 40 px label becomes 42. A box wider than the label keeps its width.
        if (width < font.stringWidth(label)) {
            width = font.stringWidth(label) + 2;
        }

        // Highlighting is by identity: only the exact Hashtable held as the cursor gets palette[9]
        // as background and an outline. The outline lies one pixel outside the fill below on each
        // side.
        if (cursor == item) {
            bgColor = palette[9];
            strokeBox(g, 1000000, x + 1, yOffset + scrollY + offsetY, width - 3, font.getHeight() + 3);
        }

        // The fill comes after the outline so it sits inside it. A background of -1 skips the fill
        // and leaves whatever is behind showing.
        fillBox(g, bgColor, x + 2, yOffset + 1 + scrollY + offsetY, width - 4, font.getHeight() + 2);
        g.setColor(color);
        g.setFont(font);
        int xOffset = 0;
        // Alignment compares by identity with ALIGN_LEFT and ALIGN_RIGHT. With width 60 and a 40
        // px label, right gives 60 - 40 - 2 = 18 and centre gives 9. After the widening above, a
        // 40 px label in width 42 centres at 0.
        if (align == ALIGN_LEFT) {
            xOffset = 0;
        } else if (align == ALIGN_RIGHT) {
            xOffset = width - font.stringWidth(label) - 2;
        } else {
            xOffset = (width - font.stringWidth(label) - 2) / 2;
        }

        g.drawString(label, x + xOffset, scrollY + yOffset + offsetY + 2, 0);
        // The first element is the item only when "b" is the literal "y", otherwise null, so
        // callers can tell whether it can take focus. The rest are Strings: the row's top y
        // (scrollY + offsetY), containerHeight, x, and the possibly widened width.
        return new Object[]{
                item.get("b") == "y" ? item : null,
                String.valueOf(scrollY + offsetY),
                String.valueOf(containerHeight),
                String.valueOf(x),
                String.valueOf(width)
        };
    }

    /**
     * Shared by every draw method: a colour of -1 means no fill, which lets items be transparent.
     */
    private static void fillBox(Graphics g, int color, int x, int y, int width, int height) {
        if (color != -1) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }

    /**
     * Follows the same -1 rule for outlines. drawRect covers width + 1 by height + 1 pixels, so
     * the right and bottom edges fall on x + width and y + height.
     */
    private static void strokeBox(Graphics g, int color, int x, int y, int width, int height) {
        if (color != -1) {
            g.setColor(color);
            g.drawRect(x, y, width, height);
        }
    }

    /**
     * Paints an input box of fixed size "r" by "q". Unlike drawTextItem, the vertical offset is
     * computed against alignHeight, while containerHeight is only echoed back in the result. The
     * text is drawn 5 px in from the left, centred vertically and clipped to the box. The border
     * is stroked last so it stays on top of the fill.
     */
    public static Object[] drawInputItem(Graphics g, Hashtable item, int containerHeight, int alignHeight, Hashtable cursor,
                                         int scrollY, int offsetY, int clipWidth, int clipHeight, int[] palette) {
        Font font = (Font) item.get("i");
        int x = Integer.parseInt(item.get("d").toString());
        int yOffset = computeOffset(item.get("h").toString(), font.getHeight(), alignHeight);
        int color = Integer.parseInt(item.get("j").toString());
        int bgColor = Integer.parseInt(item.get("k").toString());
        int border = Integer.parseInt(item.get("l").toString());
        int width = Integer.parseInt(item.get("r").toString());
        int height = Integer.parseInt(item.get("q").toString());
        String value = item.get("c").toString();
        String masked = item.get("u").toString();
        // An empty value skips the masking and draws nothing. "abc" becomes "***", built by
        // appending one star per pass until the lengths match.
        if (masked == "n" && value.length() > 0) {
            String displayValue = "";
            while (displayValue.length() < value.length()) {
                displayValue = displayValue + "*";
            }
            value = displayValue;
        }

        // Only the background changes under the cursor. Unlike drawTextItem, no extra outline is
        // drawn, so the border in "l" is the only frame.
        if (cursor == item) {
            bgColor = palette[9];
        }

        // Fill, clip, text and border all use the same top, yOffset + scrollY + offsetY, so
        // scrolling moves the box and its text together.
        fillBox(g, bgColor, x, yOffset + scrollY + offsetY, width, height);
        g.setFont(font);
        g.setColor(color);
        // Clips the text to the box so a long value is cut at the edges instead of spilling onto
        // neighbours.
        g.setClip(x, offsetY + yOffset + scrollY, width, height);
        // Vertical centring: a height of 20 with a 14 px font puts the text top 3 px below the box
        // top.
        g.drawString(value, x + 5, offsetY + yOffset + scrollY + (height - font.getHeight()) / 2, 0);
        // Resets the clip to the full clipWidth by clipHeight area instead of restoring the
        // previous clip, so a narrower clip a caller had set is gone after this call.
        g.setClip(0, 0, clipWidth, clipHeight);
        strokeBox(g, border, x, yOffset + scrollY + offsetY, width, height);
        // Same layout as drawTextItem's result, except that the width is the stored one and is
        // never widened.
        return new Object[]{
                item.get("b") == "y" ? item : null,
                String.valueOf(scrollY + offsetY),
                String.valueOf(containerHeight),
                String.valueOf(x),
                String.valueOf(width)
        };
    }

    /**
     * Paints a check row: a highlight band rowWidth - 10 wide, a square box of "r" by "q" placed 3
     * px in and 5 px down, and a fixed label to its right. The vertical position uses alignHeight,
     * as in drawInputItem.
     */
    public static Object[] drawCheckItem(Graphics g, Hashtable item, int containerHeight, int alignHeight, Hashtable cursor,
                                         int scrollY, int offsetY, int rowWidth, int[] palette) {
        Font font = (Font) item.get("i");
        int x = Integer.parseInt(item.get("d").toString());
        int yOffset = computeOffset(item.get("h").toString(), font.getHeight(), alignHeight);
        int color = Integer.parseInt(item.get("j").toString());
        int bgColor = Integer.parseInt(item.get("k").toString());
        int border = Integer.parseInt(item.get("l").toString());
        int width = Integer.parseInt(item.get("r").toString());
        int height = Integer.parseInt(item.get("q").toString());
        String checked = item.get("z").toString();
        // The label is a constant in the code, not taken from "c", so every check row shows the
        // same text.
        String label = "\u4fdd\u5b58\u5bc6\u7801\uff1f";

        // Under the cursor, the band gets palette[9] and an outline in the border colour, one
        // pixel outside the band fill.
        if (cursor == item) {
            bgColor = palette[9];
            strokeBox(g, border, x, yOffset + scrollY + offsetY, rowWidth - 9, height + 11);
        }

        // The band spans rowWidth - 10 regardless of the item's own width, so the highlight covers
        // the label as well as the box.
        fillBox(g, bgColor, x + 1, yOffset + 1 + scrollY + offsetY, rowWidth - 10, height + 10);
        g.setFont(font);
        g.setColor(color);
        // The label starts 5 px after the box's right side (x + 3 + width) and is centred on the
        // box, which sits 5 px down. With height 14 and a 12 px font, the text top is 1 px below
        // the box top.
        g.drawString(label, x + 3 + width + 5, offsetY + 5 + yOffset + scrollY + (height - font.getHeight()) / 2, 0);
        strokeBox(g, border, x + 3, yOffset + scrollY + offsetY + 5, width, height);
        // The inner square is inset 3 px and is 5 px smaller than the box: for a 14 by 14 box it
        // is 9 by 9, starting at the box's x + 3 and y + 3. It is filled with palette[1] when
        // checked; otherwise it is repainted in the background colour, which clears any earlier
        // mark.
        if (checked == "y") {
            fillBox(g, palette[1], x + 6, yOffset + scrollY + offsetY + 5 + 3, width - 5, height - 5);
        } else {
            fillBox(g, bgColor, x + 6, yOffset + scrollY + offsetY + 5 + 3, width - 5, height - 5);
        }

        // Unlike the other row draws, the item is returned regardless of "b", so a check row is
        // always offered as focusable.
        return new Object[]{
                item,
                String.valueOf(scrollY + offsetY),
                String.valueOf(containerHeight),
                String.valueOf(x),
                String.valueOf(width)
        };
    }

    /**
     * Draws the Image from "c" at "d", aligned by its own height within containerHeight. It
     * returns null, so an image never reports a row or focus to the caller.
     */
    public static Object[] drawImageItem(Graphics g, Hashtable item, int containerHeight, int scrollY, int offsetY) {
        Image image = (Image) item.get("c");
        int x = Integer.parseInt(item.get("d").toString());
        int border = Integer.parseInt(item.get("l").toString());
        int yOffset = computeOffset(item.get("h").toString(), image.getHeight(), containerHeight);

        g.drawImage(image, x, yOffset + scrollY + offsetY, 0);
        // The frame is 1 px outside the image when border is not -1.
        strokeBox(g, border, x - 1, yOffset + scrollY + offsetY - 1, image.getWidth() + 2, image.getHeight() + 2);
        return null;
    }

    /**
     * Paints a plain box of "r" by "q" at "d", aligned by its own height. Either colour may be -1
     * to skip the fill or the outline, and nothing is drawn inside.
     */
    public static void drawSliderItem(Graphics g, Hashtable item, int containerHeight, int scrollY, int offsetY) {
        int width = Integer.parseInt(item.get("r").toString());
        int height = Integer.parseInt(item.get("q").toString());
        int bgColor = Integer.parseInt(item.get("k").toString());
        int border = Integer.parseInt(item.get("l").toString());
        int x = Integer.parseInt(item.get("d").toString());
        int yOffset = computeOffset(item.get("h").toString(), height, containerHeight);

        fillBox(g, bgColor, x, yOffset + scrollY + offsetY, width, height);
        strokeBox(g, border, x, yOffset + scrollY + offsetY, width, height);
    }

    /**
     * Paints a box pinned to x 0 with no vertical alignment. Its top is scrollY + offsetY whatever
     * "h" holds, and "d" is not read.
     */
    public static void drawProgressBar(Graphics g, Hashtable item, int scrollY, int offsetY) {
        int width = Integer.parseInt(item.get("r").toString());
        int bgColor = Integer.parseInt(item.get("k").toString());
        int border = Integer.parseInt(item.get("l").toString());
        int height = Integer.parseInt(item.get("q").toString());

        fillBox(g, bgColor, 0, scrollY + offsetY, width, height);
        strokeBox(g, border, 0, scrollY + offsetY, width, height);
    }

    /**
     * Paints a bottom bar barHeight tall across the full width in palette[7], then the left and
     * right labels in palette[0] with boldFont. Either label may be null to leave that side empty.
     */
    public static void drawFooter(Graphics g, int width, int height, int barHeight, int[] palette, String left, String right) {
        g.setColor(palette[7]);
        g.fillRect(0, height - barHeight, width, barHeight);
        g.setFont(boldFont);
        g.setColor(palette[0]);
        if (left != null) {
            // Vertical centring uses plainFont's height even though boldFont is set. With
            // barHeight 20 and a 14 px height, the text top is 3 px below the bar top. The left
            // label starts 5 px in.
            g.drawString(left, 5, height - barHeight + (barHeight - plainFont.getHeight()) / 2, 0);
        }

        if (right != null) {
            // Right-aligned 5 px from the edge using boldFont's width, which matches the font
            // actually set. A 50 px label on a 240 px screen starts at 185.
            g.drawString(right, width - 5 - boldFont.stringWidth(right), height - barHeight + (barHeight - plainFont.getHeight()) / 2, 0);
        }
    }

    /**
     * Paints the panel built by createMenuPanel: a palette[7] box with a three-pixel palette[6]
     * shadow to the upper right, a palette[0] interior, and the lines in palette[1] shifted by the
     * scroll in "w". It then draws either an animated strip when "v" is "n", or, when "x" is "y",
     * runs an automatic scroll that it writes back into "w". Every flag is compared by identity
     * with a literal.
     */
    public static void drawListBox(Graphics g, Hashtable item, int lineHeight, int[] palette, Vector lines) {
        int width = Integer.parseInt(item.get("r").toString());
        int height = Integer.parseInt(item.get("q").toString());
        int x = Integer.parseInt(item.get("d").toString());
        int y = Integer.parseInt(item.get("m").toString());
        // Read as a String because createMenuPanel and this method both store it with
        // String.valueOf. It can go negative once the text has scrolled up.
        int scroll = Integer.parseInt(item.get("w").toString());
        String loading = item.get("v").toString();
        String hint = item.get("x").toString();
        g.setColor(palette[7]);
        g.fillRect(x, y, width, height);
        g.setColor(palette[6]);
        // Three stepped lines above the top edge and three beside the right edge, each shifted one
        // more pixel outward, form the shadow.
        g.drawLine(x + 1, y - 1, x + 1 + width, y - 1);
        g.drawLine(x + 2, y - 2, x + 2 + width, y - 2);
        g.drawLine(x + 3, y - 3, x + 2 + width, y - 3);
        g.drawLine(x + width, y - 1, x + width, y + height - 1);
        g.drawLine(x + width + 1, y - 2, x + width + 1, y + height - 2);
        g.drawLine(x + width + 2, y - 3, x + width + 2, y + height - 3);
        g.setColor(palette[0]);
        // The interior is inset 1 px, leaving a 1 px palette[7] border from the earlier fill.
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(palette[1]);
        int offset = 0;
        // Clips to 2 px inside the box so lines scrolled past the top or bottom are cut off. This
        // clip stays in force for the loop and for the closing line below.
        g.setClip(x + 2, y + 2, width - 4, height - 4);

        for (int i = 0; i < lines.size(); i++) {
            // Each line is drawn 3 px inside the box at scroll + offset, so offset ends as the
            // total text height: 3 lines at lineHeight 15 give 45.
            g.drawString(lines.elementAt(i).toString(), x + 3, scroll + offset + y + 3, 0);
            offset += lineHeight;
        }

        // When "v" is "y", one more line is drawn after the list. If fewer than four lines were
        // drawn, it first skips a blank line: two lines at 15 px give offset 30, and 30 / 15 = 2 <
        // 4, so the extra line lands at 45. lineHeight must be non-zero here or the division
        // throws ArithmeticException.
        if (loading == "y") {
            if (offset / lineHeight < 4) {
                offset += lineHeight;
            }
            g.drawString("\u6309\u201c\u786e\u5b9a\u201d\u952e\u8fd4\u56de\u3002", x + 3, scroll + offset + y + 3, 0);
        }

        // Widens the clip to the whole box plus 15 px below, replacing the inner text clip; the
        // strip that follows is drawn inside the box's bottom 15 px.
        g.setClip(x, y, width, height + 15);
        if (loading == "n") {
            g.setColor(palette[6]);
            g.fillRect(x, y + height - 15, width, 15);
            // clipRect intersects with the clip above, limiting the moving blocks to the strip's
            // 13 px high interior.
            g.clipRect(x + 1, y + height - 15 + 1, width - 2, 13);
            g.setColor(palette[8]);
            g.fillRect(x + 1, y + height - 15 + 1, width - 2, 13);
            g.setColor(palette[6]);
            // The phase advances 1 px every 10 ms and wraps after width - 4 steps: with width 180,
            // millis mod 1760 divided by 10 gives 0 to 175. The marker moves only as often as the
            // caller repaints.
            int phase = (int) (System.currentTimeMillis() % (10 * (width - 4))) / 10;
            // Three 5 px blocks at 1, 8 and 16 px past the phase form the moving marker. Near the
            // wrap point they run past the strip's right edge and the clip cuts them off.
            g.fillRect(phase + x + 1, y + height - 15 + 2, 5, 11);
            g.fillRect(phase + x + 8, y + height - 15 + 2, 5, 11);
            g.fillRect(phase + x + 16, y + height - 15 + 2, 5, 11);
        } else if (hint == "y") {
            // Moves the text up one pixel per call while its bottom, offset + scroll, is still
            // below height - 5.
            if (offset + scroll > height - 5) {
                scroll--;
            }

            // Once the text bottom rises above the box bottom, the scroll jumps to height - 5 and
            // the text restarts at the lower edge. With height 120 and 45 px of text, the first
            // call jumps from 0 to 115, and later calls step down. The call that steps 75 to 74
            // also sees 45 + 74 = 119 < 120 and resets the scroll to 115.
            if (offset + scroll < height) {
                scroll = height - 5;
                // Pauses the calling thread for half a second at each restart, so the paint that
                // triggers it blocks for that long.
                sleepMillis(500L);
            }

            // Writes the new scroll back as a String, the form this method reads on the next
            // paint, so drawing changes the item.
            item.put("w", String.valueOf(scroll));
        }
    }

    /**
     * Sleeps for delay milliseconds. An interruption, or any other exception such as the one a
     * negative delay causes, is printed and swallowed, so the method returns early without
     * rethrowing.
     */
    public static void sleepMillis(long delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up key and returns "" when it is absent. A present value is cast to String, so an
     * Integer stored under that key, as several builders here do, throws ClassCastException.
     */
    public static String getStringOrEmpty(String key, Hashtable item) {
        Object value = item.get(key);
        return value == null ? "" : (String) value;
    }
}
