package com.huawei.launcher;

/** Inner synthetic class */
class DialogProperties$1 {}
