package com.dalmeria.i.a;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.ToolsUtils;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.StringUtils;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener,
        CopyObbHelper.onCopyProgressListener {
    private LinearLayout mAndroid11PermissionLayout;
    private LinearLayout mDataPermissionLayout;
    private TextView mDataPermissionStatusTV;
    private TextView mDataPermissionTV;
    private TextView mDescTV;
    private LinearLayout mObbPermissionLayout;
    private TextView mObbPermissionStatusTV;
    private TextView mObbPermissionTV;

    /*
     * Updates the Android 11+ OBB and data folder permission rows and returns the
     * combined grant state of the folders that are shown.
     */
    private boolean checkAndroidDataPermission() {
        if (Build.VERSION.SDK_INT < 30) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        if (!isOrgGameInstaller()) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        boolean[] check = CopyObbHelper.checkAndroid11File(this);
        boolean obbGranted = DocumentFileUtils.isGrant(this, DocumentFileUtils.OBB_URI_STR);
        boolean dataGranted = DocumentFileUtils.isGrant(this, DocumentFileUtils.DATA_URI_STR);
        if (obbGranted) {
            this.mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            this.mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.mObbPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            this.mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            this.mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            this.mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            this.mObbPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            this.mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }
        if (dataGranted) {
            this.mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            this.mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.mDataPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            this.mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            this.mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            this.mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            this.mDataPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            this.mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }
        if (check[0] && check[1]) {
            dataGranted = obbGranted && dataGranted;
            this.mObbPermissionLayout.setVisibility(0);
            this.mDataPermissionLayout.setVisibility(0);
        } else {
            if (check[0]) {
                this.mObbPermissionLayout.setVisibility(0);
            } else {
                this.mObbPermissionLayout.setVisibility(8);
                obbGranted = false;
            }
            if (check[1]) {
                this.mDataPermissionLayout.setVisibility(0);
            } else {
                this.mDataPermissionLayout.setVisibility(8);
                dataGranted = obbGranted;
            }
        }
        return dataGranted;
    }

    private void showDesc(String desc) {
        Logger.d("InstallerActivity", "showDesc desc:" + desc);
        if (!TextUtils.isEmpty(desc)) {
            this.mDescTV.setVisibility(0);
            this.mDescTV.setText(desc);
            return;
        }
        this.mDescTV.setVisibility(4);
    }
}
