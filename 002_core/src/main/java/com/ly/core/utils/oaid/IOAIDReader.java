package com.ly.core.utils.oaid;
public interface IOAIDReader { boolean checkSupported(android.content.Context c); void readOAID(android.content.Context c, com.ly.core.utils.OAIDUtil.ReadCallback cb); }
