/*
 * Holds a table of per-printer-model constraint scripts and runs them against the ConfigEditor's
 * items, setting item values, flag bytes and value blocks. applyTo and setModel pick table rows
 * whose header lists the current printer model, taken from owner.getPrinterModel, and whose last
 * header field is an item name or DEFAULT, then run each chosen row's script through applyEntry. A
 * script is read with one shared cursor (chars, position): readToken splits it, applySettings runs
 * its statements, skipOption picks a conditional's group, and evalExpression computes numbers. The
 * model field is the slot index passed to getValue, setValue and flags while a script runs, and -1
 * between runs, which refreshEntry checks before running a nested script. setModel, refreshEntry
 * and applyTo are synchronized, as all three use this shared cursor state.
 */
package com.dalvivik.pma.cfg;

import java.util.Vector;

/**
 * PrinterConfigParser parses the constraint expressions of a table of String[] and uses them to set up the
 * configuration items. The table describes the relationships among printer related variables and their restrictions.
 */
public class PrinterConfigParser {

    // constraints table
    private final static String[][] configTable = {

        {
            "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:DEFAULT", // constraints table header
            "auto_stack h 0x92 , "
            + "stacker h 0x92 , "
            + "ptxsetup h 0x00 , "
            + "cthi ? ( CT_spc h 0xA2 , CT_std h 0x00 ) ( CT_spc h 0x00 , CT_std h 0xA2 ) , "
            + "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) , "
            + "bootcfg h 0x01 , "
            + "disk h 0x01 , "
            + "ptests h 0x01 , "
            + "io ? ( etherio h 0x00 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
            + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
            + "( etherio h 0x00 , centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) , "
            + "Nctemulation ? ( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
            + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) "
            + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0x00 ) ) "
            + "( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
            + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0x00 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
            + "( p_setup_spc_cx h 0x00 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ) , "
            + "eFormSizeUnit ? ( printmmspeed h 0xA2 , horizmmshift h 0xA2 , "
            + "verticalmmshift h 0xA2 , paperfeedmmshift h 0xA2 , slewmmspeed h 0xA2 , "
            + "labelmmlength h 0xA2 , iRibbonmmWidth h 0xA2 , physmmwidth h 0xA2 , "
            + "physmmlength h 0xA2 , auto_mmlabwid h 0xA2 , printspeed h 0x00 , "
            + "horizontalshift h 0x00 , verticalshift h 0x00 , paperfeedshift h 0x00 , "
            + "slewspeed h 0x00 , labellength h 0x00 , eRibWidSame ? ( iRibbonWidth h 0xA2 ) "
            + "( iRibbonWidth h 0x00 ) , physinchwidth h 0x00 , "
            + "physinchlength h 0x00 , auto_labwid h 0x00 ) "
            + "( printmmspeed h 0x00 , horizmmshift h 0x00 , verticalmmshift h 0x00 , "
            + "paperfeedmmshift h 0x00 , slewmmspeed h 0x00 , labelmmlength h 0x00 , eRibWidSame ? ( iRibbonmmWidth h 0xA2 ) "
            + "( iRibbonmmWidth h 0x00 ) , physmmwidth h 0x00 , physmmlength h 0x00 , auto_mmlabwid h 0x00 , "
            + "printspeed h 0xA2 , horizontalshift h 0xA2 , verticalshift h 0xA2 , "
            + "paperfeedshift h 0xA2 , slewspeed h 0xA2 , labellength h 0xA2 , iRibbonWidth h 0xA2 , "
            + "physinchwidth h 0xA2 , physinchlength h 0xA2 , auto_labwid h 0xA2 ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:DEFAULT",
            "ptxSetupOK ? ( ptxsetup h 0x92 ) ( ptxsetup h 0x00 ) "},

        {"T5K_STD:T5K_IBM:DEFAULT",
            "eProtocol ? ( P_Series h 0x00 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x00 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x00 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x00 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x00 ) "},

        {"CMX_IBM:DEFAULT",
            "auto_stack h 0x92 , "
                + "stacker h 0x92 , "
                + "ptxSetupOK ? ( ptxsetup h 0x92 ) ( ptxsetup h 0x00 ) , "
                + "activect ? ( CT_SPC_twx_parms h 0xA2 , CT_SPC_cx_parms h 0xA2 , CT_twinax_params h 0x00 , CT_coax_params h 0x00 ) "
                + "( CT_SPC_twx_parms h 0x00 , CT_SPC_cx_parms h 0x00 , CT_twinax_params h 0xA2 , CT_coax_params h 0xA2 ) , "
                + "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) , "
                + "bootcfg h 0x01 , "
                + "disk h 0x01 , "
                + "ptests h 0x01 , "
                + "io1 ? ( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
                + "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) , "
                + "parselect ? ( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 ) "
                + "( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 , ethernet h 0x00 ) "
                + "( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 , ethernet h 0x00 ) "
                + "( centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , etherio h 0x00 , ethernet h 0x00 ) , "
                + "ipaddr h 0x01 , "
                + "gateaddr h 0x01 , "
                + "subaddr h 0x01 , "
                + "macaddr h 0x01 , "
                + "net_novell h 0x01 , "
                + "net_netbios h 0x01 , "
                + "net_novellframe h 0x01 , "
                + "net_PmaPortNum h 0x01 , "
                + "net_PmaTimeout h 0x01 "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_inch",
            "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 , length_type = 0"},

        {"L10_STD:L50_STD:length_inch",
            "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 , length_type = 0"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_mm",
            "length_inch = length_mm * 0.0394 , length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 , length_type = 1"},

        {"L10_STD:L50_STD:length_mm",
            "length_inch = length_mm * 0.0394 , length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 , length_type = 1"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_mpp",
            "length_mpp { 1 , ? curr_lpi:144:192:247 } , length_inch = length_mpp * 10 / ? curr_lpi:6:8:10.3 , "
                + "length_mm = length_inch * 25.4 , length_type = 2"},

        {"L10_STD:L50_STD:length_mpp",
            "length_mpp { 1 , ? curr_lpi:144:151:154:192:211:230:247:317:329:384:454 } , length_inch = length_mpp * 10 / ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 , "
                + "length_mm = length_inch * 25.4 , length_type = 2"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:curr_lpi",
            "length_mpp { 1 , ? curr_lpi:144:192:247 } , length_type ? ( length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 )"
                + "( length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 )"
                + "( length_inch = length_mpp * 10 / ? curr_lpi:6:8:10.3 , length_mm = length_inch * 25.4 )"},

        {"L10_STD:L50_STD:curr_lpi",
            "length_mpp { 1 , ? curr_lpi:144:151:154:192:211:230:247:317:329:384:454 } , length_type ? ( length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 ) "
                + "( length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 ) "
                + "( length_inch = length_mpp * 10 / ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 , length_mm = length_inch * 25.4 ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_inch",
            "width_mm = width_inch * 25.4 , width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 , width_type = 0"},

        {"L10_STD:L50_STD:width_inch",
            "width_mm = width_inch * 25.4 , width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 , width_type = 0"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_mm",
            "width_inch = width_mm * 0.0394 , width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 , width_type = 1"},

        {"L10_STD:L50_STD:width_mm",
            "width_inch = width_mm * 0.0394 , width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 , width_type = 1"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_mpp",
            "width_mpp { 1 , ? curr_cpi:136:163:181:204:233:272 } , width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:17.1:20 , "
                + "width_mm = width_inch * 25.4 , width_type = 2"},

        {"L10_STD:L50_STD:width_mpp",
            "width_mpp { 1 , ? curr_cpi:136:146:163:171:181:204:218:233:239:272:311:359 } , width_inch = width_mpp * 10 / ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 , "
                + "width_mm = width_inch * 25.4 , width_type = 2"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:curr_cpi",
            "width_mpp { 1 , ? curr_cpi:136:163:181:204:233:272 } , width_type ? ( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 )"
                + "( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 )"
                + "( width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:17.1:20 , width_mm = width_inch * 25.4 )"},

        {"L10_STD:L50_STD:curr_cpi",
            "width_mpp { 1 , ? curr_cpi:136:146:163:171:181:204:218:233:239:272:311:359 } , width_type ? ( width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 )"
                + "( width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 )"
                + "( width_inch = width_mpp * 10 / ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 , width_mm = width_inch * 25.4 )"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:igpswitch",
            "igpswitch ? ( IGP500 h 0x92 , IGP510 h 0x00 ) ( IGP500 h 0x00 , IGP510 h 0x92 )"},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:io",
            "io ? ( etherio h 0x00 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
                + "( etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
                + "( etherio h 0x00 , centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:cthi",
            "cthi ? ( CT_spc h 0xA2 , CT_std h 0x00 ) ( CT_spc h 0x00 , CT_std h 0xA2 ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:sertype",
            "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:Nctemulation",
            "Nctemulation ? ( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
                + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) "
                + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0x00 ) ) "
                + "( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
                + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0x00 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
                + "( p_setup_spc_cx h 0x00 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:hotct_type",
            "hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) "
                + "( Nctemulation ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) "
                + "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0x00 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ) "
                + "( Nctemulation ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0x00 ) "
                + "( p_setup_spc_cx h 0x00 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:eRibWidSame",
            "eRibWidSame ? ( iRibbonWidth h 0xA2 , iRibbonmmWidth h 0xA2 ) "
                + "( eFormSizeUnit ? ( iRibbonWidth h 0x00 , iRibbonmmWidth h 0xA2 ) ( iRibbonWidth h 0xA2 , iRibbonmmWidth h 0x00 ) ) "},

        {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:eFormSizeUnit",
            "eFormSizeUnit ? ( printmmspeed h 0xA2 , horizmmshift h 0xA2 , "
                + "verticalmmshift h 0xA2 , paperfeedmmshift h 0xA2 , slewmmspeed h 0xA2 , "
                + "labelmmlength h 0xA2 , iRibbonmmWidth h 0xA2 , physmmwidth h 0xA2 , "
                + "physmmlength h 0xA2 , auto_mmlabwid h 0xA2 , printspeed h 0x00 , "
                + "horizontalshift h 0x00 , verticalshift h 0x00 , paperfeedshift h 0x00 , "
                + "slewspeed h 0x00 , labellength h 0x00 , eRibWidSame ? ( iRibbonWidth h 0xA2 ) "
                + "( iRibbonWidth h 0x00 ) , physinchwidth h 0x00 , "
                + "physinchlength h 0x00 , auto_labwid h 0x00 ) "
                + "( printmmspeed h 0x00 , horizmmshift h 0x00 , verticalmmshift h 0x00 , "
                + "paperfeedmmshift h 0x00 , slewmmspeed h 0x00 , labelmmlength h 0x00 , eRibWidSame ? ( iRibbonmmWidth h 0xA2 ) "
                + "( iRibbonmmWidth h 0x00 ) , physmmwidth h 0x00 , physmmlength h 0x00 , auto_mmlabwid h 0x00 , "
                + "printspeed h 0xA2 , horizontalshift h 0xA2 , verticalshift h 0xA2 , "
                + "paperfeedshift h 0xA2 , slewspeed h 0xA2 , labellength h 0xA2 , iRibbonWidth h 0xA2 , "
                + "physinchwidth h 0xA2 , physinchlength h 0xA2 , auto_labwid h 0xA2 ) "},

        {"T5K_STD:T5K_IBM:eProtocol",
            "eProtocol ? ( P_Series h 0x00 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x00 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x00 , Proprinter h 0x90 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x00 , Epson h 0x90 ) "
                + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x90 , Epson h 0x00 ) "
        },

        {"CMX_IBM:length_inch",
            "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 , length_type = 0"},

        {"CMX_IBM:length_mm",
            "length_inch = length_mm * 0.0394 , length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 , length_type = 1"},

        {"CMX_IBM:length_mpp",
            "length_mpp { 1 , ? curr_lpi:72:96:144:192:247 } , length_inch = length_mpp * 10 / ? curr_lpi:3:4:6:8:10.3 , "
                + "length_mm = length_inch * 25.4 , length_type = 2"},

        {"CMX_IBM:curr_lpi",
            "length_mpp { 1 , ? curr_lpi:72:96:144:192:247 } , length_type ? ( length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 ) "
                + "( length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 ) "
                + "( length_inch = length_mpp * 10 / ? curr_lpi:3:4:6:8:10.3 , length_mm = length_inch * 25.4 )"},

        {"CMX_IBM:igpswitch",
            "igpswitch ? ( IGP500 h 0x92 , IGP510 h 0x00 ) ( IGP500 h 0x00 , IGP510 h 0x92 )"},

        {"CMX_IBM:width_inch",
            "width_mm = width_inch * 25.4 , width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 , width_type = 0"},

        {"CMX_IBM:width_mm",
            "width_inch = width_mm * 0.0394 , width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 , width_type = 1"},

        {"CMX_IBM:width_mpp",
            "width_mpp { 1 , ? curr_cpi:136:163:181:204:227:233:245:272 } , width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 , "
                + "width_mm = width_inch * 25.4 , width_type = 2"},

        {"CMX_IBM:curr_cpi",
            "width_mpp { 1 , ? curr_cpi:136:163:181:204:227:233:245:272 } , width_type ? ( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 )"
                + "( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 )"
                + "( width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 , width_mm = width_inch * 25.4 )"},

        {"CMX_IBM:io1",
            "io1 ? ( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "
                + "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "
                + "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "},

        {"CMX_IBM:parselect",
            "parselect ? ( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 ) "
                + "( io2 h 0x00 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 ) "
                + "( io2 h 0x00 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio h 0xA2 ) "
                + "( io2 h 0xA2 , centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , etherio h 0x00 ) "},

        {"CMX_IBM:activect",
            "activect ? ( CT_SPC_twx_parms h 0xA2 , CT_SPC_cx_parms h 0xA2 , CT_twinax_params h 0x00 , CT_coax_params h 0x00 ) "
                + "( CT_SPC_twx_parms h 0x00 , CT_SPC_cx_parms h 0x00 , CT_twinax_params h 0xA2 , CT_coax_params h 0xA2 ) "},

        {"CMX_IBM:sertype",
            "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) "},

    };

    /**
     * Index of the next unread character in chars; readToken leaves it one past the delimiter that
     * ended the last token, so chars[position - 1] is that delimiter, and past the end it can
     * exceed chars.length, which every loop guards against with a less-than test.
     */
    private int position; // current character position on parser
    /**
     * Used as the slot index for every getValue, setValue and flags access in a script; setModel
     * and applyTo put it back to -1 when they finish, and refreshEntry does nothing while it is
     * negative.
     */
    private int model = -1; // current model index, -1 when none is being processed
    /**
     * Holds the script string of the row being run; applyEntry replaces it, so refreshEntry saves
     * and restores it around a nested run.
     */
    private char[] chars; // character array for current tokenizer
    /**
     * Cleared by evalExpression when it reads ',' or '}', which makes every nested evalExpression
     * level return at once; the '=', 'h' and '{' statements set it again before they evaluate.
     */
    private boolean active; // set while an expression is being evaluated
    /**
     * Item the current run was started for; the '$' statement copies its value, and setModel also
     * reuses this field while it marks items modified.
     */
    private ConfigEntry setting; // settings for currently parsed table entry
    /**
     * Source of the ConfigEntry lookups by name and of the printer model that decides which table
     * rows apply.
     */
    private ConfigEditor owner = null;

    public PrinterConfigParser(ConfigEditor owner) {
        this.owner = owner;
    }

    /**
     * Reads the next token, delimited by a space or ':'
     */
    // implement tokenizer
    private String readToken() {
        String s;

        int i;
        // The empty loop body only moves i forward, so i ends on the space, the ':' or
        // chars.length; two adjacent spaces therefore give an empty token.
        for (i = position; i < chars.length && chars[i] != ' ' && chars[i] != ':'; i++) {
            ;
        }
        // At or past the end the token is the empty string, which parseNumber rejects and none of
        // the operator checks in evalExpression or applySettings match.
        if (position >= chars.length) {
            s = new String("");
        } else {
            s = new String(chars, position, i - position);
        }
        // Skipping the delimiter keeps a ':' after a token visible as chars[position - 1], which
        // the '?' list reader in evalExpression uses to find where a value list ends.
        position = i + 1;
        return s;
    }

    /**
     * Converts a digit character (0-9, a-z, A-Z) to its numerical value.
     */
    private int digitValue(char ch) throws NumberFormatException {
        // Letters map to 10 upward in either case, so 'A' and 'a' both give 10; any other
        // character throws, which the callers treat as a token that is not a number.
        if (ch >= 'a' && ch <= 'z') {
            return ch + 10 - 'a';
        } else if (ch >= 'A' && ch <= 'Z') {
            return ch + 10 - 'A';
        } else if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else {
            throw (new NumberFormatException());
        }
    }

    /**
     * Parses a hex string in the format 0xdd. . .
     */
    private int parseHexByte(String s) throws NumberFormatException {
        // Reads only the two characters after the 0x prefix as high and low nibbles, e.g. "0xA2"
        // gives 10 * 16 + 2 = 162 and "0x92" gives 9 * 16 + 2 = 146; parseNumber calls this only
        // for four-character tokens.
        return (digitValue(s.charAt(2)) << 4) + digitValue(s.charAt(3));
    }

    /**
     * Parses a number from a string. This method supports hexadecimal strings of the format 0xdd. . .
     */
    private float parseNumber(String s) throws NumberFormatException {
        float retVal;

        // A null token throws like any other non-number so the caller's catch block handles it the
        // same way.
        if (s == null) {
            throw (new NumberFormatException());
        }
        // Only four-character tokens starting with 0x take the hex path; names, operators,
        // decimals and the empty token go to Float.valueOf, which throws NumberFormatException for
        // anything that is not a decimal number, and that exception is how evalExpression tells
        // names and operators apart from numbers.
        if (s.length() == 4 && s.charAt(0) == '0' && s.charAt(1) == 'x') {
            int b = parseHexByte(s);
            Integer i = new Integer(b);
            retVal = i.floatValue();
        } else {
            retVal = Float.valueOf(s).floatValue();
        }

        return (retVal);
    }

    /**
     * Evaluates an expression
     */
    private float evalExpression() {
        float result;
        String s;

        // An expression whose tokens are all names getConfig does not know therefore yields 0.
        result = 0.0F;

        // Stops on a ')' without consuming it, leaving the closing parenthesis of a group for
        // applySettings and skipOption; it also stops as soon as any level has cleared active.
        while (position < chars.length && active && chars[position] != ')') {
            s = readToken();
            try {
                // A numeric token replaces the running result instead of combining with it; values
                // are only combined through '*' and '/'.
                result = parseNumber(s);
            } catch (NumberFormatException e) {
                // ',' ends a statement and '}' ends the second bound of a block; both are consumed
                // here and clear active, so every enclosing evalExpression level stops too.
                if (s.equals(",") || s.equals("}")) {
                    active = false;
                    break;
                } else if (s.equals("*")) {
                    // The right operand is the whole rest of the expression, so operators group
                    // from the right: "length_inch * ? curr_lpi:6:8:10.3 / 10" with length_inch 11
                    // and curr_lpi 1 becomes 11 * (8 / 10) = 8.8.
                    result *= evalExpression();
                } else if (s.equals("/")) {
                    result /= evalExpression();
                } else if (s.equals("?")) {
                    int index, c;
                    // The form is "? name:v0:v1:..."; readToken stops at the ':' after the name,
                    // so the value list starts with the next token.
                    ConfigEntry config = owner.getConfig(readToken());
                    if (config != null) {
                        index = 0;
                        c = config.getValue(model); // index of the selected option

                        while (position < chars.length) { // pick the value at the selected index from the ':' separated list

                            s = readToken();
                            // Every list entry is read even after the match, so the cursor ends
                            // past the whole list; with value 1 and the list 6:8:10.3 the result
                            // is 8.
                            if (index == c) {
                                try {
                                    result = parseNumber(s);
                                } catch (NumberFormatException n) {
                                    // A list entry that is not a number yields 0 when it is the
                                    // selected one.
                                    result = 0;
                                }
                            }

                            if (position >= chars.length || chars[position - 1] != ':') // get out of the list once its last option has been read
                            {
                                break;
                            }
                            // Counts list positions; when the item's value is past the last entry
                            // no entry matches and result keeps the value it had before the '?'.
                            index++;
                        }
                    }
                } else {
                    // Any other token is taken as an item name and its value for the current slot
                    // replaces the result; a name getConfig does not know leaves the result as it
                    // was.
                    ConfigEntry config = owner.getConfig(s);
                    if (config != null) {
                        result = config.getValue(model);
                    }
                }
            }
        }
        return (result);
    }

    /**
     * Evaluates expression and returns integer result
     */
    private int evalInt() {
        // Adds 0.5 and truncates toward zero, which rounds non-negative results half up: 8.8
        // becomes 9, while 146.0 from 0x92 stays 146.
        return (new Float(evalExpression() + 0.5)).intValue();
    }

    /**
     * Applies settings
     */
    private void applySettings() {
        String name, s;
        ConfigEntry config;
        // Runs comma-separated statements of the form "name op ..." until the ')' that closes the
        // current group or the end of the script; the '=' and '{' branches and the 'h' branch of
        // an item that is not fixed evaluate through the trailing ',', and skipOption walks past
        // it, so the next pass normally starts at a name.
        while (position < chars.length && chars[position] != ')') {
            name = readToken();
            config = owner.getConfig(name);
            // An unknown item name stops this pass at once, so the remaining statements of this
            // list are not applied by it.
            if (config == null) {
                return;
            }

            s = readToken();

            // '=' stores the rounded expression result as the item's value in the current slot;
            // active must be set because the previous statement's ',' cleared it.
            if (s.equals("=")) {
                active = true;
                config.setValue(evalInt(), model);
            } else if (s.equals("?")) {
                // '?' hands the item's current value to skipOption as the zero-based index of the
                // parenthesised group to apply.
                skipOption(config.getValue(model));
            } else if (s.equals("h")) {
                active = true;
                // Once an item is fixed its flags are no longer replaced by later 'h' statements;
                // fixed is one field on the item, not one per slot.
                if (!config.fixed) {
                    config.flags[model] = (short) evalInt();
                }
                // Bit 0 of the flags marks the item fixed: "bootcfg h 0x01" does so, while 0x00,
                // 0x90, 0x92 and 0xA2 all have bit 0 clear.
                if ((config.flags[model] & 1) != 0) {
                    config.fixed = true;
                }
            } else if (s.equals("{")) {
                active = true;
                int from, to;
                // "{ from , to }" evaluates two bounds; the ',' that ends the first bound clears
                // active, so it is set again before the second bound is read.
                from = evalInt();
                active = true;
                to = evalInt();
                // setBlock receives this parser, which gives it a way back into methods such as
                // refreshEntry while this run's cursor state is live.
                config.setBlock(from, to, model, this);
                // The second evalInt already consumed the '}', so with "{ 1 , ?
                // curr_lpi:144:192:247 } , length_inch" this call takes the ',' and the next pass
                // starts at length_inch.
                s = readToken(); // read off closing brace of set
            } else if (s.equals("$")) {
                // '$' copies the value of the item this run was started for into the named item,
                // for the same slot.
                config.setValue(setting.getValue(model), model);
            }
        }
    }

    /**
     * Skips to the given option of a conditional, applies it and skips the remaining options
     */
    private void skipOption(int option) {
        boolean cond;
        int sublevel, i, level;
        // level counts the top-level groups entered so far; cond and sublevel track being inside a
        // nested "name ? (...)" so that its groups are not counted as options of this conditional.
        sublevel = i = level = 0;

        cond = false;
        // Walks characters until option + 1 top-level '(' have been passed; option 1 in "( dtr h
        // 0x00 ) ( dtr h 0x92 , ..." stops just inside the second group.
        while (position < chars.length && level <= option) {
            if (chars[position] == '(' && cond == true) {
                sublevel++;
            }
            if (chars[position] == ')' && cond == true) {
                sublevel--;
                // -1 means the ')' closing the group that held the nested conditional has been
                // reached, so top-level groups are counted again from here.
                if (sublevel == -1) {
                    cond = false;
                }
            }
            // A '?' starts a nested conditional; the parentheses that follow are counted in
            // sublevel instead of level.
            if (chars[position] == '?') {
                cond = true;
                sublevel = 0;
            }
            if (chars[position++] == '(' && cond == false) {
                // The extra step skips the space after '(' so applySettings starts exactly at the
                // first name of the chosen group.
                position++;
                level++;
            }
        }
        // When the value is larger than the number of groups the walk reaches the end of the
        // script and nothing is applied.
        if (position < chars.length) {
            applySettings();
        }
        // i starts at 1 for the chosen group that applySettings left at its ')'; the walk skips
        // the remaining groups to the ',' ending the whole conditional, and the extra position++
        // skips the space after that ','.
        i = 1;
        while (position < chars.length) {
            if (chars[position] == '(') {
                i++;
            } else if (chars[position] == ')') {
                i--;
            }
            if (chars[position++] == ',') {
                // When the conditional is the last statement of an enclosing group no ',' follows
                // at its own depth, so i drops below zero at the enclosing ')' and the walk runs
                // on: with serproto 0, "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? (
                // serproto = 1 ) ) , bootcfg h 0x01" stops at bootcfg, and the applySettings that
                // was running the sertype group carries on with bootcfg itself.
                if (i <= 0) {
                    position++;
                    return;
                }
            }
        }
    }

    /**
     * Applies the specified entry and evaluates constraints for current model
     */
    void applyEntry(int index) {
        // A negative index is ignored.
        if (index < 0) {
            return;
        }
        // Resets the cursor to the start of the row's script in column 1; the header in column 0
        // is only read by getEntryModel.
        position = 0;
        chars = configTable[index][1].toCharArray();
        applySettings();
        return;
    }

    /**
     * Returns the item name of the specified entry if the entry applies to the current printer model, else an empty string
     */
    String getEntryModel(int index) {
        String retVal = "";

        // Printer model 0 and any value not listed in the switch fall back to the CMX_STD label.
        String searchFor = "CMX_STD";

        // An index past the table gives the empty string, which matches no item name and is not
        // DEFAULT.
        if (index < configTable.length) {
            String[] headings = split(configTable[index][0], ":");
            // Rows are filtered by the editor's printer model, not by the model field that the
            // scripts use as a slot index.
            switch (owner.getPrinterModel()) {
                case 1:
                    searchFor = "CMX_IBM";
                    break;
                case 2:
                    searchFor = "T4K_STD";
                    break;
                case 3:
                    searchFor = "T5K_STD";
                    break;
                case 4:
                    searchFor = "L10_STD";
                    break;
                case 5:
                    searchFor = "L50_STD";
                    break;
                case 6:
                    searchFor = "T5K_IBM";
                    break;
                default:
                    break; // [default] means STD model.
            }
            // All header fields but the last are model labels and the last is the result: printer
            // model 3 maps to T5K_STD, so "T5K_STD:T5K_IBM:eProtocol" yields eProtocol while
            // "CMX_IBM:DEFAULT" yields the empty string.
            for (int j = 0; j < headings.length - 1; j++) {
                if (headings[j].equals(searchFor)) {
                    retVal = headings[headings.length - 1];
                }
            }
        }
        return (retVal);
    }

    /**
     * Applies the DEFAULT entries for the specified model; for model 0 also marks every item named by an entry as modified
     */
    public synchronized void setModel(int newModel) {
        // model must be set before applyEntry because every value and flag access in the scripts
        // uses it as the slot index.
        model = newModel;
        for (int i = 0; i < configTable.length; i++) {
            // Runs, in table order, the rows whose header lists the current printer model and ends
            // in DEFAULT; for printer model 3 these are the first three rows.
            if (getEntryModel(i).equals("DEFAULT")) {
                applyEntry(i);
            }
        }

        // Put back to -1 so refreshEntry ignores calls once this pass ends; applyTo sets model
        // again after calling this method.
        model = -1;
        // For slot 0 every item named by a row for the current printer model is flagged modified;
        // DEFAULT rows and rows for other models give names that are skipped.
        if (newModel == 0) {
            for (int i = 0; i < configTable.length; i++) {
                String s = getEntryModel(i);
                if (s.equals("") == false && s.equals("DEFAULT") == false) {
                    // This reuses setting, which still refers to the last item found once the loop
                    // ends.
                    setting = owner.getConfig(s);
                    if (setting != null) {
                        setting.modified = true;
                    }
                }
            }
        }

    }

    /**
     * Refreshes config entry. Applies the entry of the specified config item while that model is being processed
     */
    public synchronized void refreshEntry(ConfigEntry item, int printerModel) {
        // Acts only while a run for the same slot is in progress, since model is -1 between runs.
        if (model >= 0 && model == printerModel) {
            // Saves the cursor state of the interrupted run, because applyEntry below replaces
            // chars and position and the nested script can change active.
            ConfigEntry s = setting;
            char[] c = chars;
            int p = position;
            boolean a = active;

            // setting points at the given item during the nested run so any '$' statement copies
            // its value.
            setting = item;
            String name = item.keyName;
            for (int i = 0; i < configTable.length; i++) {
                // Only the first row, in table order, that names this item for the current printer
                // model is applied.
                if (name.equals(getEntryModel(i))) {
                    applyEntry(i);
                    // Restoring the saved state lets the interrupted script resume at the exact
                    // character where it stopped.
                    setting = s;
                    position = p;
                    chars = c;
                    active = a;
                    return;
                }
            }
        }
    }

    /**
     * Applies the entry of the specified config item and the constraints for the specified model
     */
    public synchronized boolean applyTo(ConfigEntry item, int newModel) {
        boolean retVal = false;
        // model and setting stay set for the whole call, so nested refreshEntry calls for this
        // slot are honoured.
        model = newModel;
        setting = item;

        String name = item.keyName;
        int i;
        for (i = 0; i < configTable.length; i++) {
            // The item's row runs first, so the values and flags it sets are what the DEFAULT rows
            // read through their '?' conditionals.
            if (name.equals(getEntryModel(i))) {
                applyEntry(i);
                retVal = true;
                break;
            }
        }
        if (retVal) {
            // Reapplies all DEFAULT rows for this slot; setModel leaves model at -1, so it is set
            // again before the item's row runs a second time, which lets that row's results
            // override anything the defaults changed.
            setModel(newModel);
            model = newModel;
            applyEntry(i);
        }
        // Back to -1 so refreshEntry calls made after this method returns do nothing.
        model = -1;

        // False when no row for the current printer model names the item; nothing is applied then.
        return (retVal);
    }

    /**
     * Implements String.split() string split method
     */
    public String[] split(String text, String delimiter) {

        Vector v = new Vector();

        int start = 0;
        int loc = 0;

        // Keeps empty fields, including a trailing one: "T5K_STD:T5K_IBM:eProtocol" on ":" gives
        // three fields, "a:" gives "a" and "", and "" gives a single "".
        do {
            // Reached when the text is empty or ends with the delimiter; loc still holds the
            // previous field length, so the step below moves start past the end and the loop
            // stops.
            if (start == text.length()) {
                v.addElement(new String(""));
            } else {
                // Searches only from start onward; with no further delimiter the rest of the text
                // becomes the last field.
                loc = text.substring(start).indexOf(delimiter);
                if (loc == -1) {
                    loc = text.substring(start).length();
                }
                v.addElement(new String(text.substring(start, start + loc)));
            }
            start += loc + delimiter.length(); // increase the index to the next char after the delimiter
        } while (start <= text.length());

        // Copies the collected fields into an array in the order they were found.
        String[] result = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            result[i] = (String) v.elementAt(i);
        }
        v = null;

        return result;
    }

}
