package com.om.notescreator.fragment

/**
 * File-private, so these argument keys are readable only within this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
