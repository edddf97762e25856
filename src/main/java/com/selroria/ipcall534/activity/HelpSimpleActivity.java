package com.selroria.ipcall534.activity;

/**
 * The help page for the C8500 model: the same help text, plain text only.
 */
public class HelpSimpleActivity extends HelpActivity {
}
