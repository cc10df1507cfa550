package com.dalmeria.i.view.roundedimageview;

public interface Corner {

    int TOP_LEFT = 0;       // 左上
    int TOP_RIGHT = 1;      // 右上
    int BOTTOM_RIGHT = 2;   // 右下
    int BOTTOM_LEFT = 3;    // 左下
}
