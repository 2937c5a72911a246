package com.huawei.launcher;

/** Inner synthetic class */
class DialogSort$1 {}
