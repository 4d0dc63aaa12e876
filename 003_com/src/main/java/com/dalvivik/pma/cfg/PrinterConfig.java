/*
 * Runs small rule scripts, kept in a table keyed by printer model and property name, that
 * recompute and flag related ConfigEntry settings when one setting changes. configure runs the
 * matching row for the changed property, then every DEFAULT row for the model via applyDefaults,
 * then the row again. Scripts are parsed straight from a char array: applyDirectives reads each
 * directive, evaluateExpression computes numbers, and skipToOption picks one parenthesised branch
 * by an entry's value. These recursive methods share the cursor, script, config column and current
 * property as fields, so the public entry points are synchronized and restoreConfig saves and
 * restores that state around its nested run.
 */
package com.dalvivik.pma.cfg;

import java.util.Vector;

/**
 * Each script is a comma-separated list of directives, each a known entry name followed by a
 * modifier: '= expr' stores a rounded value, 'h expr' sets the entry's flag word, '? (...) (...)'
 * runs the option whose zero-based position equals the entry's value, '{ min , max }' passes a
 * sub-range to the entry, and '$' copies the current property's value. Tokens are separated by
 * single spaces, and a colon separates the items of a '? name:a:b:c' list inside an expression.
 * Rows whose key ends in DEFAULT are run by applyDefaults for the model rather than for one
 * property.
 */
public class PrinterConfig {

  // Each row: "model:model:...:property" key, then the rule script that is run for that property.
  private static final String[][] configTable =
      {
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:DEFAULT",
              "auto_stack h 0x92 , stacker h 0x92 , ptxsetup h 0x00 , " +
              "cthi ? ( CT_spc h 0xA2 , CT_std h 0x00 ) ( CT_spc h 0x00 , CT_std h 0xA2 ) , " +
              "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) , bootcfg h 0x01 , " +
              "disk h 0x01 , ptests h 0x01 , " +
              "io ? ( etherio_ext h 0x00 , etherio h 0x00 , centronics h 0x00 , dataprod h 0x00 , " +
              "ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , " +
              "length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , " +
              "max_width h 0x92 ) ( etherio_ext h 0xA2 , etherio h 0xA2 , centronics h 0x00 , " +
              "dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , " +
              "length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , " +
              "ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , " +
              "length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , " +
              "max_width h 0x92 ) ( etherio_ext h 0xA2 , etherio h 0xA2 , " +
              "centronics h 0x00 , dataprod h 0x00 , " + "ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , " +
              "length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , " +
              "marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) " +
              "( etherio_ext h 0xA2 , etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , " +
              "ieee_1284 h 0x00 , width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , " +
              "length_mm h 0x92 , marg_left_char h 0x92 , marg_right_char h 0x92 , " +
              "perf_skip h 0x92 , max_width h 0x00 ) ( etherio_ext h 0x00 , etherio h 0x00 , " +
              "centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) , " + "Nctemulation ? ( hotct_type ? " +
              "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , " +
              "prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0xA2 , " +
              "p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0x00 ) ) ( hotct_type ? " +
              "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0x00 , " +
              "prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0x00 , " +
              "p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ) , " +
              "TNemulation ? ( ) ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , " +
              "prnt_setup_tx h 0x00 , prnt_setup_cx h 0x00 ) , " +
              "eFormSizeUnit ? ( printmmspeed h 0x92 , horizmmshift h 0x92 , verticalmmshift h 0x92 , " +
              "paperfeedmmshift h 0x92 , slewmmspeed h 0x92 , labelmmlength h 0x92 , " +
              "iRibbonmmWidth h 0x92 , physmmwidth h 0x92 , physmmlength h 0x92 , auto_mmlabwid h 0x92 , " +
              "printspeed h 0x00 , horizontalshift h 0x00 , verticalshift h 0x00 , " +
              "paperfeedshift h 0x00 , slewspeed h 0x00 , " + "labellength h 0x00 , eRibWidSame ? ( iRibbonWidth h 0x92 ) " +
              "( iRibbonWidth h 0x00 ) , physinchwidth h 0x00 , physinchlength h 0x00 , auto_labwid h 0x00 ) " +
              "( printmmspeed h 0x00 , horizmmshift h 0x00 , verticalmmshift h 0x00 , " +
              "paperfeedmmshift h 0x00 , slewmmspeed h 0x00 , labelmmlength h 0x00 , " +
              "eRibWidSame ? ( iRibbonmmWidth h 0x92 ) ( iRibbonmmWidth h 0x00 ) , " +
              "physmmwidth h 0x00 , physmmlength h 0x00 , auto_mmlabwid h 0x00 , printspeed h 0x92 , horizontalshift h 0x92 , " +
              "verticalshift h 0x92 , paperfeedshift h 0x92 , slewspeed h 0x92 , " +
              "labellength h 0x92 , iRibbonWidth h 0x92 , physinchwidth h 0x92 , " +
              "physinchlength h 0x92 , auto_labwid h 0x92 ) "},
          {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:DEFAULT", "ptxSetupOK ? ( ptxsetup h 0xA2 ) ( ptxsetup h 0x00 ) "},
          {
              "T5K_STD:T5K_IBM:DEFAULT",
              "eProtocol ? ( P_Series h 0x00 , XQ h 0x90 , Serial_Matrix h 0x90 , " +
              "Proprinter h 0x90 , Epson h 0x90 ) " + "( P_Series h 0x90 , XQ h 0x00 , Serial_Matrix h 0x90 , " +
              "Proprinter h 0x90 , Epson h 0x90 ) " + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x00 , " +
              "Proprinter h 0x90 , Epson h 0x90 ) " + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , " +
              "Proprinter h 0x00 , Epson h 0x90 ) " + "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , " +
              "Proprinter h 0x90 , Epson h 0x00 ) " + ", aplio ? " + "( ser_port h 0xA2 , serport h 0x00 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) "},

          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:DEFAULT",
              "igpswitch ? ( IGP500 h 0x92 , IGP510 h 0x00 , TL1 h 0x92 , print_dir1 h 0x00 , " +
              "print_dir2 h 0x92 )( IGP500 h 0x00 , IGP510 h 0x92 , TL1 h 0x92 , print_dir1 h 0x00 , " +
              "print_dir2 h 0x92 )( IGP500 h 0x92 , IGP510 h 0x92 , TL1 h 0x00 , print_dir1 h 0x92 , " +
              "print_dir2 h 0x00 )"},
          {
              "CMX_IBM:DEFAULT", "auto_stack h 0x92 , stacker h 0x92 , ptxSetupOK ? ( ptxsetup h 0x92 ) " +
              "( ptxsetup h 0x00 ) , " +
              "activect ? ( CT_SPC_twx_parms h 0xA2 , CT_SPC_cx_parms h 0xA2 , CT_twinax_params h 0x00 , " +
              "CT_coax_params h 0x00 ) ( CT_SPC_twx_parms h 0x00 , CT_SPC_cx_parms h 0x00 , " +
              "CT_twinax_params h 0xA2 , CT_coax_params h 0xA2 ) , sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , " +
              "serproto ? ( serproto = 1 ) ) , bootcfg h 0x01 , disk h 0x01 , ptests h 0x01 , " +
              "io1 ? ( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , " +
              "marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) " +
              "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , " +
              "marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) " +
              "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , " +
              "marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) " +
              "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , " +
              "marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) " +
              "( width_inch h 0x92 , width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , " +
              "marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) , " +
              "parselect ? ( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , " +
              "etherio_ext h 0xA2 , etherio h 0xA2 , ) ( centronics h 0x00 , dataprod h 0x00 , " +
              "ieee_1284 h 0x00 , etherio_ext h 0xA2 , etherio h 0xA2 , ethernet h 0x00 ) " +
              "( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , ethernet h 0x00 ) ( centronics h 0xA2 , dataprod h 0xA2 , " +
              "ieee_1284 h 0xA2 , etherio_ext h 0x00 , etherio h 0x00 , ethernet h 0x00 ) , " +
              "ipaddr h 0x01 , gateaddr h 0x01 , subaddr h 0x01 , macaddr h 0x01 , net_novell h 0x01 , " +
              "net_netbios h 0x01 , net_novellframe h 0x01 , net_PmaPortNum h 0x01 , " +
              "net_PmaTimeout h 0x01 "},

          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_inch",
              "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? " +
              "curr_lpi:6:8:10.3 / 10 , length_type = 0"},
          {
              "L10_STD:L50_STD:length_inch",
              "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? " +
              "curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 , length_type = 0"},
          {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_mm",
              "length_inch = length_mm * 0.0394 , length_mpp = length_inch * " +
              "? curr_lpi:6:8:10.3 / 10 , length_type = 1"},
          {"L10_STD:L50_STD:length_mm",
              "length_inch = length_mm * 0.0394 , length_mpp = length_inch * " +
              "? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 / 10 , length_type = 1"},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:length_mpp",
              "length_mpp { 1 , ? curr_lpi:144:192:247 } , length_inch = " +
              "length_mpp * 10 / ? curr_lpi:6:8:10.3 , length_mm = length_inch * 25.4 , length_type = 2"},
          {
              "L10_STD:L50_STD:length_mpp",
              "length_mpp { 1 , ? curr_lpi:144:151:154:192:211:230:247:317:329:384:454 } , " +
              "length_inch = length_mpp * 10 / ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 , " +
              "length_mm = length_inch * 25.4 , length_type = 2"},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:curr_lpi",
              "length_mpp { 1 , ? curr_lpi:144:192:247 } , length_type ? " +
              "( length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 )" +
              "( length_mpp = length_inch * ? curr_lpi:6:8:10.3 / 10 )( length_inch = length_mpp * 10 / " +
              "? curr_lpi:6:8:10.3 , length_mm = length_inch * 25.4 )"},
          {
              "L10_STD:L50_STD:curr_lpi",
              "length_mpp { 1 , ? curr_lpi:144:151:154:192:211:230:247:317:329:384:454 } , " +
              "length_type ? ( length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 " +
              "/ 10 ) ( length_mpp = length_inch * ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 " +
              "/ 10 ) ( length_inch = length_mpp * 10 / ? curr_lpi:6:6.3:6.4:8:8.8:9.6:10.3:13.2:13.7:16:18.9 , " +
              "length_mm = length_inch * 25.4 ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_inch",
              "width_mm = width_inch * 25.4 , width_mpp = width_inch * ? " +
              "curr_cpi:10:12:13.3:15:17.1:20 / 10 , width_type = 0"},
          {
              "L10_STD:L50_STD:width_inch",
              "width_mm = width_inch * 25.4 , width_mpp = width_inch * " +
              "? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 , width_type = 0"},
          {"CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_mm",
              "width_inch = width_mm * 0.0394 , width_mpp = width_inch * " +
              "? curr_cpi:10:12:13.3:15:17.1:20 / 10 , width_type = 1"},
          {"L10_STD:L50_STD:width_mm",
              "width_inch = width_mm * 0.0394 , width_mpp = width_inch * " +
              "? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 , width_type = 1"},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:width_mpp",
              "width_mpp { 1 , ? curr_cpi:136:163:181:204:233:272 } , width_inch = width_mpp * 10 / ? " +
              "curr_cpi:10:12:13.3:15:17.1:20 , width_mm = width_inch * 25.4 , width_type = 2"},
          {"L10_STD:L50_STD:width_mpp",
              "width_mpp { 1 , ? curr_cpi:136:146:163:171:181:204:218:233:239:272:311:359 } , " +
              "width_inch = width_mpp * 10 / ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 , " +
              "width_mm = width_inch * 25.4 , width_type = 2"},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:curr_cpi",
              "width_mpp { 1 , ? curr_cpi:136:163:181:204:233:272 } , width_type ? " +
              "( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 )" +
              "( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:17.1:20 / 10 )" +
              "( width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:17.1:20 , width_mm = width_inch * 25.4 )"},
          {
              "L10_STD:L50_STD:curr_cpi",
              "width_mpp { 1 , ? curr_cpi:136:146:163:171:181:204:218:233:239:272:311:359 } , " +
              "width_type ? ( width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 )" +
              "( width_mpp = width_inch * ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 / 10 )" +
              "( width_inch = width_mpp * 10 / ? curr_cpi:10:10.7:12:12.6:13.3:15:16:17.1:17.6:20:22.9:26.4 , " +
              "width_mm = width_inch * 25.4 )"},

          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:igpswitch",
              "igpswitch ? ( IGP500 h 0x92 , IGP510 h 0x00 , TL1 h 0x92 , print_dir1 h 0x00 , " +
              "print_dir2 h 0x92 )( IGP500 h 0x00 , IGP510 h 0x92 , TL1 h 0x92 , print_dir1 h 0x00 , " +
              "print_dir2 h 0x92 )( IGP500 h 0x92 , IGP510 h 0x92 , TL1 h 0x00 , print_dir1 h 0x92 , print_dir2 h 0x00 )"},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:io",
              "io ? ( etherio_ext h 0x00 , etherio h 0x00 , centronics h 0x00 , dataprod h 0x00 , " +
              "ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , " +
              "length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , " +
              "max_width h 0x92 ) ( etherio_ext h 0xA2 , etherio h 0xA2 , centronics h 0x00 , " +
              "dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , width_mm h 0x00 , " +
              "length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x00 , " +
              "width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , " +
              "width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , " +
              "marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) ( etherio_ext h 0xA2 , " +
              "etherio h 0xA2 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , width_inch h 0x92 , " +
              "width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , " +
              "marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) ( etherio_ext h 0x00 , " +
              "etherio h 0x00 , centronics h 0xA2 , dataprod h 0xA2 , ieee_1284 h 0xA2 , " +
              "width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , length_mm h 0x00 , " +
              "marg_left_char h 0x00 , marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:cthi",
              "cthi ? ( CT_spc h 0xA2 , CT_std h 0x00 ) ( CT_spc h 0x00 , CT_std h 0xA2 ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:sertype",
              "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) "},
          {
              "T5K_STD:T5K_IBM:aplio",
              "aplio ? ( ser_port h 0xA2 , serport h 0x00 ) ( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) ( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) " +
              "( ser_port h 0x00 , serport h 0xA2 ) " + "( ser_port h 0x00 , serport h 0xA2 ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:Nctemulation",
              "Nctemulation ? ( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , " +
              "prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0xA2 , " +
              "p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) " +
              "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0x00 ) ) ( hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , " +
              "prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ( p_setup_spc_cx h 0xA2 , " +
              "p_setup_spc_tx h 0x00 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) " +
              "( p_setup_spc_cx h 0x00 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0xA2 ) ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:hotct_type",
              "hotct_type ? ( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0xA2 , " +
              "prnt_setup_tx h 0xA2 , prnt_setup_cx h 0xA2 ) ( Nctemulation ? ( p_setup_spc_cx h 0xA2 , " +
              "p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0x00 , prnt_setup_cx h 0xA2 ) " +
              "( p_setup_spc_cx h 0xA2 , p_setup_spc_tx h 0x00 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0xA2 ) ) ( Nctemulation ? ( p_setup_spc_cx h 0xA2 , " +
              "p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , prnt_setup_cx h 0x00 ) " +
              "( p_setup_spc_cx h 0x00 , p_setup_spc_tx h 0xA2 , prnt_setup_tx h 0xA2 , " +
              "prnt_setup_cx h 0xA2 ) ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:eRibWidSame",
              "eRibWidSame ? ( iRibbonWidth h 0x92 , iRibbonmmWidth h 0x92 ) " +
              "( eFormSizeUnit ? ( iRibbonWidth h 0x00 , iRibbonmmWidth h 0x92 ) " +
              "( iRibbonWidth h 0x92 , iRibbonmmWidth h 0x00 ) ) "},
          {
              "CMX_STD:T4K_STD:T5K_STD:T5K_IBM:L10_STD:L50_STD:eFormSizeUnit",
              "eFormSizeUnit ? ( printmmspeed h 0x92 , horizmmshift h 0x92 , " +
              "verticalmmshift h 0x92 , paperfeedmmshift h 0x92 , slewmmspeed h 0x92 , " +
              "labelmmlength h 0x92 , iRibbonmmWidth h 0x92 , physmmwidth h 0x92 , " +
              "physmmlength h 0x92 , auto_mmlabwid h 0x92 , printspeed h 0x00 , " +
              "horizontalshift h 0x00 , verticalshift h 0x00 , paperfeedshift h 0x00 , " +
              "slewspeed h 0x00 , labellength h 0x00 , eRibWidSame ? ( iRibbonWidth h 0x92 ) " +
              "( iRibbonWidth h 0x00 ) , physinchwidth h 0x00 , physinchlength h 0x00 , " +
              "auto_labwid h 0x00 ) ( printmmspeed h 0x00 , horizmmshift h 0x00 , " +
              "verticalmmshift h 0x00 , paperfeedmmshift h 0x00 , slewmmspeed h 0x00 , " +
              "labelmmlength h 0x00 , eRibWidSame ? ( iRibbonmmWidth h 0x92 ) " +
              "( iRibbonmmWidth h 0x00 ) , " +
              "physmmwidth h 0x00 , physmmlength h 0x00 , auto_mmlabwid h 0x00 , " +
              "printspeed h 0x92 , horizontalshift h 0x92 , verticalshift h 0x92 , " +
              "paperfeedshift h 0x92 , slewspeed h 0x92 , labellength h 0x92 , " +
              "iRibbonWidth h 0x92 , physinchwidth h 0x92 , physinchlength h 0x92 , " +
              "auto_labwid h 0x92 ) "},
          {
              "T5K_STD:T5K_IBM:eProtocol",
              "eProtocol ? ( P_Series h 0x00 , XQ h 0x90 , Serial_Matrix h 0x90 , " +
              "Proprinter h 0x90 , Epson h 0x90 ) ( P_Series h 0x90 , XQ h 0x00 , " +
              "Serial_Matrix h 0x90 , " +
              "Proprinter h 0x90 , Epson h 0x90 ) " + "( P_Series h 0x90 , XQ h 0x90 , " +
              "Serial_Matrix h 0x00 , Proprinter h 0x90 , Epson h 0x90 ) ( P_Series h 0x90 , " +
              "XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x00 , Epson h 0x90 ) " +
              "( P_Series h 0x90 , XQ h 0x90 , Serial_Matrix h 0x90 , Proprinter h 0x90 , " +
              "Epson h 0x00 ) "},
          {
              "CMX_IBM:length_inch",
              "length_mm = length_inch * 25.4 , length_mpp = length_inch * ? " +
              "curr_lpi:3:4:6:8:10.3 / 10 , length_type = 0"},
          {"CMX_IBM:length_mm", "length_inch = length_mm * 0.0394 , length_mpp = length_inch * ? " +
              "curr_lpi:3:4:6:8:10.3 / 10 , length_type = 1"},
          {"CMX_IBM:length_mpp",
              "length_mpp { 1 , ? curr_lpi:72:96:144:192:247 } , length_inch = " +
              "length_mpp * 10 / ? curr_lpi:3:4:6:8:10.3 , length_mm = length_inch * 25.4 , length_type = 2"},
          {"CMX_IBM:curr_lpi",
              "length_mpp { 1 , ? curr_lpi:72:96:144:192:247 } , length_type " +
              "? ( length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 ) " +
              "( length_mpp = length_inch * ? curr_lpi:3:4:6:8:10.3 / 10 ) " +
              "( length_inch = length_mpp * 10 / ? curr_lpi:3:4:6:8:10.3 , " +
              "length_mm = length_inch * 25.4 )"},
          {"CMX_IBM:igpswitch",
              "igpswitch ? ( IGP500 h 0x00 , IGP510 h 0x00 )( IGP500 h 0x00 , IGP510 h 0x00 )"},
          {
              "CMX_IBM:width_inch",
              "width_mm = width_inch * 25.4 , width_mpp = width_inch * ? " +
              "curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 , width_type = 0"},
          {"CMX_IBM:width_mm",
              "width_inch = width_mm * 0.0394 , width_mpp = width_inch * ? " +
              "curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 , width_type = 1"},
          {
              "CMX_IBM:width_mpp",
              "width_mpp { 1 , ? curr_cpi:136:163:181:204:227:233:245:272 } , " +
              "width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 , " +
              "width_mm = width_inch * 25.4 , width_type = 2"},
          {
              "CMX_IBM:curr_cpi",
              "width_mpp { 1 , ? curr_cpi:136:163:181:204:227:233:245:272 } , width_type " +
              "? ( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 )" +
              "( width_mpp = width_inch * ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 / 10 )" +
              "( width_inch = width_mpp * 10 / ? curr_cpi:10:12:13.3:15:16.7:17.1:18:20 , " +
              "width_mm = width_inch * 25.4 )"},
          {
              "CMX_IBM:io1",
              "io1 ? ( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , " +
              "length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , " +
              "perf_skip h 0x00 , max_width h 0x92 ) ( width_inch h 0x00 , width_mm h 0x00 , " +
              "length_inch h 0x00 , length_mm h 0x00 , marg_left_char h 0x00 , " +
              "marg_right_char h 0x00 , perf_skip h 0x00 , max_width h 0x92 ) " +
              "( width_inch h 0x00 , width_mm h 0x00 , length_inch h 0x00 , " +
              "length_mm h 0x00 , marg_left_char h 0x00 , marg_right_char h 0x00 , " +
              "perf_skip h 0x00 , max_width h 0x92 ) ( width_inch h 0x92 , " +
              "width_mm h 0x92 , length_inch h 0x92 , length_mm h 0x92 , " +
              "marg_left_char h 0x92 , marg_right_char h 0x92 , perf_skip h 0x92 , " +
              "max_width h 0x00 ) ( width_inch h 0x92 , width_mm h 0x92 , " +
              "length_inch h 0x92 , length_mm h 0x92 , marg_left_char h 0x92 , " +
              "marg_right_char h 0x92 , perf_skip h 0x92 , max_width h 0x00 ) "},
          {"CMX_IBM:parselect",
              "parselect ? ( centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , " +
              "etherio_ext h 0xA2 , etherio h 0xA2 , ) ( io2 h 0x00 , centronics h 0x00 , " +
              "dataprod h 0x00 , ieee_1284 h 0x00 , etherio_ext h 0xA2 , etherio h 0xA2 , ) " +
              "( io2 h 0x00 , centronics h 0x00 , dataprod h 0x00 , ieee_1284 h 0x00 , " +
              "etherio_ext h 0xA2 , etherio h 0xA2 , ) ( io2 h 0xA2 , centronics h 0xA2 , " +
              "dataprod h 0xA2 , ieee_1284 h 0xA2 , etherio_ext h 0x00 , etherio h 0x00 , ) "},
          {"CMX_IBM:activect",
              "activect ? ( CT_SPC_twx_parms h 0xA2 , CT_SPC_cx_parms h 0xA2 , " +
              "CT_twinax_params h 0x00 , " + "CT_coax_params h 0x00 ) " + "( CT_SPC_twx_parms h 0x00 , " +
              "CT_SPC_cx_parms h 0x00 , " + "CT_twinax_params h 0xA2 , " + "CT_coax_params h 0xA2 ) "},
          {"CMX_IBM:sertype",
              "sertype ? ( dtr h 0x00 ) ( dtr h 0x92 , serproto ? ( serproto = 1 ) ) "},

          {"T5K_STD:T5K_IBM:printspeed", "printmmspeed = printspeed * 25.4"},
          {"T5K_STD:T5K_IBM:printmmspeed", "printspeed = printmmspeed * 0.0394"},
          {
              "T5K_STD:T5K_IBM:paperfeedshift",
              "paperfeedshift = paperfeedshift < physinchlength , " + "paperfeedmmshift = paperfeedshift * 2.54"},
          {
              "T5K_STD:T5K_IBM:paperfeedmmshift",
              "paperfeedmmshift = paperfeedmmshift < physmmlength , " + "paperfeedshift = paperfeedmmshift * 0.394"},
          {"T5K_STD:T5K_IBM:physinchlength", "physmmlength = physinchlength * 2.54 , " + "phys4inlength = physinchlength"},
          {"T5K_STD:T5K_IBM:physmmlength", "physinchlength = physmmlength * 0.394 , " + "phys4inlength = physinchlength"},
          {"T5K_STD:T5K_IBM:physinchwidth", "physmmwidth = physinchwidth * 2.54"},
          {"T5K_STD:T5K_IBM:physmmwidth", "physinchwidth = physmmwidth * 0.394"},
          {
              "T5K_STD:T5K_IBM:verticalshift",
              "verticalshift = verticalshift < physinchlength , " +
                  "verticalmmshift = verticalshift * 2.54"},
          {
              "T5K_STD:T5K_IBM:verticalmmshift",
              "verticalmmshift = verticalmmshift < physmmlength , " +
                  "verticalshift = verticalmmshift * 0.394"},
          {"T5K_STD:T5K_IBM:horizontalshift", "horizmmshift = horizontalshift * 2.54"},
          {"T5K_STD:T5K_IBM:horizmmshift", "horizontalshift = horizmmshift * 0.394"},
          {"T5K_STD:T5K_IBM:auto_labwid", "auto_mmlabwid = auto_labwid * 25.4"},
          {"T5K_STD:T5K_IBM:auto_mmlabwid", "auto_labwid = auto_mmlabwid * 0.0394"},
          {"T5K_STD:T5K_IBM:slewspeed", "slewmmspeed = slewspeed * 25.4"},
          {"T5K_STD:T5K_IBM:slewmmspeed", "slewspeed = slewmmspeed * 0.0394"},
          {"T5K_STD:T5K_IBM:iRibbonWidth", "iRibbonmmWidth = iRibbonWidth * 2.54"},
          {"T5K_STD:T5K_IBM:iRibbonmmWidth", "iRibbonWidth = iRibbonmmWidth * 0.394"}};

  /**
   * Index of the next char of source to read; readToken leaves it one past the delimiter, so at
   * the end of a script it can reach source.length + 1, and the loops test it with < before
   * indexing.
   */
  private int position;
  /**
   * Column of each entry's values and flags that the scripts read and write; it is -1 whenever no
   * script run is in progress, and restoreConfig relies on that to refuse calls made outside
   * configure or applyDefaults.
   */
  private int configIndex = -1;
  /**
   * Characters of the script being run, replaced by selectConfig with the chosen row's script.
   */
  private char[] source;
  /**
   * True while an expression is being read; evaluateExpression clears it on a ',' or '}' token so
   * every recursive operand call unwinds at that point, and each directive that reads an
   * expression sets it first.
   */
  private boolean inValue;
  /**
   * Entry whose change started the current run; the '$' directive copies its value into another
   * entry.
   */
  private ConfigEntry currentProperty;
  /**
   * Looks up entries by name and supplies the current printer model number.
   */
  private ConfigEditor registry = null;

  /**
   * Only stores the editor; no script runs until configure or applyDefaults is called.
   */
  public PrinterConfig(ConfigEditor ed) {
    registry = ed;
  }

  // Reads the next token, ended by a space or a colon.
  private String readToken() {
    int i = position;

    // Stops at the first space or colon, or at the end of the script, so a token that runs to the
    // end needs no delimiter.
    while (i < source.length && (!(source[i] == ' ') && !(source[i] == ':'))) {
      i++;
    }

    String str;

    // At or past the end an empty token is returned instead of building a string from an
    // out-of-range offset.
    if (position >= source.length) {
      str = new String("");
    } else {
      str = new String(source, position, i - position);
    }

    // Moves past the delimiter as well, so in 'curr_lpi:6:8' successive calls give 'curr_lpi', '6'
    // and '8', and a caller can tell which delimiter ended the token by looking at source[position
    // - 1].
    position = i + 1;
    return str;
  }

  /**
   * Gives a digit its own value and a letter 10 plus its distance from 'a' or 'A', so 'c' and 'C'
   * both give 12; any other character throws NumberFormatException, which the parsers below pass
   * on to their callers.
   */
  private int hexDigitValue(char c) throws NumberFormatException {
    if ((c >= 'a') && (c <= 'z')) {
      return c + 10 - 'a';
    }

    if ((c >= 'A') && (c <= 'Z')) {
      return c + 10 - 'A';
    }

    if ((c >= '0') && (c <= '9')) {
      return c - '0';
    }

    throw new NumberFormatException();
  }

  private int parseHexByte(String s) throws NumberFormatException {
    // Reads the two digits after the two-character prefix as one byte, high digit first; for
    // example '0x2B' gives 2 * 16 + 11 = 43. The caller has already checked the length and the
    // prefix.
    return (hexDigitValue(s.charAt(2)) * 16) + hexDigitValue(s.charAt(3));
  }

  /**
   * Turns a token into a number and throws NumberFormatException for anything that is not one;
   * evaluateExpression uses that exception to recognise operators and entry names.
   */
  private float parseFloatValue(String s) throws NumberFormatException {
    float result = (float) 0.0;

    if (s == null) {
      throw new NumberFormatException();
    }

    // Only four-character tokens starting with 0x, such as the flag values in the table, take the
    // hex path; everything else goes to Float.valueOf, so '25.4' gives 25.4 and a name like
    // 'length_inch' throws.
    if ((s.length() == 4) && (s.charAt(0) == '0') && (s.charAt(1) == 'x')) {
      int intValue = parseHexByte(s);

      result = new Integer(intValue).floatValue();
    } else {
      result = Float.valueOf(s).floatValue();
    }

    return result;
  }

  /**
   * Reads tokens until a ',' or '}' token, a ')' at the cursor or the end of the script, and
   * returns the value. A number or entry name replaces the running value, '*' and '/' combine it
   * with the rest of the expression evaluated recursively, '?' picks a listed value by an entry's
   * value, and '<' caps it. Because the right operand is everything that follows, operators group
   * from the right: 'a / b * c' gives a / (b * c).
   */
  private float evaluateExpression() {
    float f = (float) 0.0;

    // The ')' test stops an expression that ends an option, as in '( serproto = 1 )', without
    // consuming the parenthesis, so applyDirectives and skipToOption still see it. If inValue is
    // already false the method returns 0 without reading anything, which is why each caller sets
    // it first.
    while ((position < source.length) && (inValue) && !(source[position] == ')')) {
      String str = readToken();

      try {
        // A number replaces the running value outright; earlier values are combined with later
        // ones only through '*' and '/', whose recursive call reads the number.
        f = parseFloatValue(str);
      } catch (NumberFormatException n) {
        // A comma or closing brace ends the expression; clearing inValue makes every enclosing
        // recursive call leave its loop too, so the separator is consumed exactly once and the
        // caller's next token is the next directive's name.
        if (str.equals(",") || str.equals("}")) {
          inValue = false;

          break;
        }

        if (str.equals("*")) {
          // Example: 'length_inch * ? curr_lpi:6:8:10.3 / 10' with length_inch 11 and curr_lpi 1
          // evaluates the right side as 8 / 10 = 0.8, giving 8.8, which evaluateInt rounds to 9.
          f *= evaluateExpression();
        } else if (str.equals("/")) {
          // Float division does not throw: a zero divisor gives infinity or NaN, which the later
          // float-to-int conversion turns into an extreme int or 0.
          f /= evaluateExpression();
        } else if (str.equals("?")) {
          // Picks the colon-separated value at the position given by the named entry's value
          ConfigEntry entry = registry.getConfig(readToken());

          if (entry != null) {
            // Walks the list counting items from 0 and keeps the item whose index equals the
            // entry's value; for curr_lpi 2 in 'curr_lpi:6:8:10.3' the result is 10.3. If the
            // value is past the end of the list, f keeps what it held before, which is 0 at the
            // start of a recursive operand.
            int conditional = 0;

            while (position < source.length) {
              str = readToken();

              if (conditional == entry.getValue(configIndex)) {
                try {
                  f = parseFloatValue(str);
                } catch (NumberFormatException n2) {
                  // A listed item that is not a number yields 0 instead of ending the expression.
                  f = (float) 0.0;
                }
              }

              // A colon before the cursor means another item follows; a space means the list
              // ended, and the loop stops with the cursor on the next token, such as '/' in ':10.3
              // / 10'.
              if ((position < source.length) && (source[position - 1] == ':')) {
                conditional++;
              } else {
                break;
              }
            }
          }
        } else if (str.equals("<")) {
          // 'value < name' caps the running value by the named entry's value multiplied by 10 once
          // for each unit of that entry's precision.
          str = readToken();

          ConfigEntry entry = registry.getConfig(str);

          if (entry != null) {
            float maxValue = entry.getValue(configIndex);

            // For example a limit entry with value 12 and precision 1 gives a cap of 120, so a
            // running value of 150 becomes 120 while values at or below the cap are kept; an
            // unknown name leaves the value uncapped.
            for (int i = 0; i < entry.getPrecision(); i++) {
              maxValue *= (float) 10.0;
            }

            if (f > maxValue) {
              f = maxValue;
            }
          }
        } else {
          // Any other token is taken as an entry name and its value in the current column replaces
          // the running value; an unknown name leaves it unchanged.
          ConfigEntry entry = registry.getConfig(str);

          if (entry != null) {
            f = entry.getValue(configIndex);
          }
        }
      }
    }

    return f;
  }

  private int evaluateInt() {
    // Rounds by adding 0.5 and truncating toward zero, so 8.8 becomes 9 and 8.4 becomes 8, while a
    // negative such as -2.6 becomes -2.
    return new Float(evaluateExpression() + 0.5).intValue();
  }

  /**
   * Runs directives from the cursor until the end of the script or a ')' that closes the current
   * option. Each directive is an entry name followed by a modifier token; the operand readers for
   * '=', 'h' and '{' stop on the trailing comma and consume it, so the next pass starts on the
   * next name. A '?' hands over to skipToOption, which runs one option and moves the cursor past
   * the rest of the group.
   */
  private void applyDirectives() {
    while ((position < source.length) && !(source[position] == ')')) {
      String name = readToken();
      ConfigEntry entry = registry.getConfig(name);

      // A token that names no known entry ends the run at this level, so the rest of the script or
      // option is not processed here.
      if (entry == null) {
        break;
      }

      String modifier = readToken();

      // 'name = expr' stores the rounded value in the entry's current column.
      if (modifier.equals("=")) {
        inValue = true;
        entry.setValue(evaluateInt(), configIndex);
      } else if (modifier.equals("?")) {
        skipToOption(entry.getValue(configIndex));
      } else if (modifier.equals("h")) {
        // 'name h expr' sets the flag word for this column. Once a flag with bit 0 set has been
        // stored, resolved is true and later 'h' directives for the entry leave the flag as it is;
        // of the flag values used in the table only 0x01 has bit 0 set.
        inValue = true;

        if (!(entry.resolved)) {
          entry.flags[configIndex] = (short) evaluateInt();
        }

        if ((entry.flags[configIndex] & 1) != 0) {
          entry.resolved = true;
        }
      } else if (modifier.equals("{")) {
        // Evaluates two expressions, the first ending at the comma and the second at the closing
        // brace, and hands both to the entry along with this parser; for 'length_mpp { 1 , ?
        // curr_lpi:144:192:247 }' with curr_lpi 1 that gives 1 and 192.
        inValue = true;

        int minValue = evaluateInt();

        // The comma that ended min cleared inValue, so it is set again before max is read.
        inValue = true;

        int maxValue = evaluateInt();

        entry.setSubRange(minValue, maxValue, configIndex, this);
        // Consumes the comma that follows the closing brace so the loop resumes at the next
        // directive's name.
        readToken();
      } else if (modifier.equals("$")) {
        // 'name $' copies the value of the property that started the run into this entry; an
        // unrecognised modifier is ignored and the loop reads the next token as a name.
        entry.setValue(currentProperty.getValue(configIndex), configIndex);
      }
    }
  }

  // Skips to the chosen parenthesised option, applies it, then moves past the remaining options.
  private void skipToOption(int optionNum) {
    // paren counts parentheses inside a nested '?' group, inQuestion marks that such a group is
    // being passed so its options are not counted, and optIndex counts top-level options reached.
    int paren = 0;
    int question = 0;
    int inQuestion = 0;
    int optIndex = 0;

    // The cursor starts on the first '(' after the '?'. For 'cthi ? ( CT_spc h 0xA2 , ... ) (
    // CT_spc h 0x00 , ... )' with cthi 1, the first group is passed and the scan stops with the
    // cursor on the second group's CT_spc.
    while ((position < source.length) && (optIndex <= optionNum)) {
      // Inside a nested '?' group the depth drops to -1 only at the ')' that closes the option
      // holding it, so the nested group's own parentheses are never counted as top-level options.
      if (source[position] == '(' && inQuestion == 1) {
        paren++;
      }

      if (source[position] == ')' && inQuestion == 1) {
        paren--;

        if (paren == -1) {
          inQuestion = 0;
        }
      }

      if (source[position] == '?') {
        inQuestion = 1;
        paren = 0;
      }

      // A top-level '(' raises optIndex and the extra increment skips the space after it, so the
      // cursor lands on the option's first name.
      if (source[position++] == '(' && inQuestion == 0) {
        position++;
        optIndex++;
      }
    }

    // Runs the chosen option; an empty option, such as the first in 'TNemulation ? ( ) ( ... )',
    // leaves the cursor on ')' and applies nothing.
    if (position < source.length) {
      applyDirectives();
    }

    // question starts at 1 because the cursor is inside the chosen option; the scan stops after
    // the first comma at depth 0 or below and skips that comma and the space after it. Allowing
    // depth below 0 lets a nested option's scan run out through the enclosing group's closing
    // parentheses to the next comma, after which the caller's applyDirectives carries on with the
    // rest of the script.
    question = 1;

    // With no comma left, as after the last group of a script, the cursor runs to the end and
    // every enclosing loop stops.
    while (position < source.length) {
      if (source[position] == '(') {
        question++;
      } else if (source[position] == ')') {
        question--;
      }

      if (source[position++] == ',' && question <= 0) {
        position++;
        break;
      }
    }
  }

  /**
   * Runs one table row's script from its start in the current column; a negative row number does
   * nothing. inValue is left as the previous run left it, since each directive that reads a value
   * sets it itself.
   */
  void selectConfig(int configNum) {
    if (configNum < 0) {
      return;
    }

    position = 0;
    // Replacing source and position here is why restoreConfig saves both around its nested run.
    source = configTable[configNum][1].toCharArray();

    applyDirectives();
  }

  // Returns the property part of the row's key if the current printer model is listed there.
  String valueForPrinterType(int index) {
    String value = "";
    // Model numbers with no case below, including 0, are treated as CMX_STD.
    String printer = "CMX_STD";

    if (index < configTable.length) {
      // For 'T5K_STD:T5K_IBM:aplio' the split gives three parts: models in all but the last, the
      // property or DEFAULT in the last.
      String printerList[] = splitString(configTable[index][0], ":");
      switch (registry.getPrinterModel()) {
        case 1:
          printer = "CMX_IBM";
          break;
        case 2:
          printer = "T4K_STD";
          break;
        case 3:
          printer = "T5K_STD";
          break;
        case 4:
          printer = "L10_STD";
          break;
        case 5:
          printer = "L50_STD";
          break;
        case 6:
          printer = "T5K_IBM";
          break;
        default:
          break;
      }

      // The last part is left out of the match, so a model is never compared with the property
      // name; with model 3 the aplio row yields 'aplio', with model 0 it yields ''.
      for (int i = 0; i < printerList.length - 1; i++) {
        if (printerList[i].equals(printer)) {
          value = printerList[printerList.length - 1];
        }
      }

      return value;
    }

    return value;
  }

  /**
   * Runs, in table order, every row whose key ends in DEFAULT and lists the current model, writing
   * into column config, then sets configIndex back to -1; for model 3 (T5K_STD) that is the first
   * four rows, for model 1 (CMX_IBM) only the CMX_IBM:DEFAULT row. For column 0 it also marks each
   * entry named by any of the model's rows as defaulted.
   */
  public synchronized void applyDefaults(int config) {
    configIndex = config;

    for (int i = 0; i < configTable.length; i++) {
      if (valueForPrinterType(i).equals("DEFAULT")) {
        selectConfig(i);
      }
    }

    // Cleared before the marking pass, which only looks entries up and runs no script.
    configIndex = -1;

    if (config == 0) {
      for (int i = 0; i < configTable.length; i++) {
        String name = valueForPrinterType(i);

        // An empty name means the row does not list the model, and DEFAULT rows name no property,
        // so both are passed over.
        if (!(name.equals("")) && !(name.equals("DEFAULT"))) {
          currentProperty = registry.getConfig(name);

          if (currentProperty != null) {
            currentProperty.defaulted = true;
          }
        }
      }
    }
  }

  /**
   * Reruns the first row for property's name in the current column, but only while a run for the
   * same column is in progress; otherwise it returns at once. Because it can run in the middle of
   * another script, it saves the cursor, script, expression flag and current property first. Java
   * monitors are reentrant, so a call from the thread already inside configure or applyDefaults
   * does not block.
   */
  public synchronized void restoreConfig(ConfigEntry property, int config) {
    if (configIndex < 0 || configIndex != config) {
      return;
    }

    ConfigEntry savedProperty = currentProperty;
    char[] savedSource = source;
    int savedPosition = position;
    boolean savedInValue = inValue;

    currentProperty = property;

    String name = property.name;

    // Only the first matching row runs, as in configure.
    for (int i = 0; i < configTable.length; i++) {
      if (name.equals(valueForPrinterType(i))) {
        selectConfig(i);

        // Put back the parser state that selectConfig changed.
        currentProperty = savedProperty;
        position = savedPosition;
        source = savedSource;
        inValue = savedInValue;
        return;
      }
    }
  }

  /**
   * Applies a change of property in column config and returns whether the current model has a row
   * for it. The row runs once so dependent values follow the new value, then applyDefaults runs
   * the model's DEFAULT rows, then the row runs again so its assignments and flags are written
   * after the defaults', except flags of entries already resolved. With no matching row nothing
   * runs and false is returned.
   */
  public synchronized boolean configure(ConfigEntry property, int config) {
    boolean retValue = false;

    configIndex = config;
    currentProperty = property;

    int i = 0;

    String name = property.name;

    // i is kept after the loop so the second run uses the same row.
    for (i = 0; i < configTable.length; i++) {
      if (name.equals(valueForPrinterType(i))) {
        selectConfig(i);
        retValue = true;

        break;
      }
    }

    if (retValue) {
      applyDefaults(config);
      // applyDefaults leaves configIndex at -1, so it is set again before the second run of the
      // row.
      configIndex = config;
      selectConfig(i);
    }

    // Back to -1 so restoreConfig refuses calls once this run is over.
    configIndex = -1;

    return retValue;
  }

  /**
   * Splits on the literal separator, using indexOf with no pattern syntax, and keeps empty pieces:
   * 'a::b' gives 'a', '' and 'b', a trailing separator adds a final '', and an empty input gives
   * one ''. The separator must be non-empty, since each step advances by the piece length plus the
   * separator length.
   */
  public String[] splitString(String theString, String separator) {
    String key = separator;
    String value = theString;
    String[] stringFrame = null;
    int stringPosition = 0;

    int substrlen = 0;
    Vector<String> vectorFrame = new Vector<String>();
    do {
      // Reached when the previous separator ended the text or the input is empty; it records the
      // trailing empty piece, and the previous substrlen plus the separator length still moves the
      // position past the end, ending the loop.
      if (stringPosition == value.length()) {
        vectorFrame.addElement("");
      } else {
        // indexOf on the remaining text gives the piece length directly; -1 means no separator is
        // left, so the piece runs to the end.
        substrlen = value.substring(stringPosition).indexOf(key);

        if (substrlen == -1) {
          substrlen = (value.substring(stringPosition)).length();
        }

        vectorFrame.addElement(value.substring(stringPosition, stringPosition + substrlen));
      }

      // Jumps over the piece and its separator; the loop goes on while the position is at most the
      // length, so a position exactly at the end yields one more, empty piece.
      stringPosition += (substrlen + key.length());
    } while (stringPosition <= value.length());

    stringFrame = new String[vectorFrame.size()];

    for (int i = 0; i < vectorFrame.size(); i++) {
      stringFrame[i] = vectorFrame.elementAt(i);
    }

    return stringFrame;
  } //  end splitString
}
