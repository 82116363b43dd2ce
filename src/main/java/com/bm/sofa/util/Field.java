/*
 * Holds shared constants and global state for the app's Bluetooth link to a seat device: the
 * external-storage folder, the serial-port UUID, the service action codes, the Handler message
 * codes, and the hex-text fields and full command frames sent to the device. Frames begin with the
 * AAH header and end with the ABH trailer, and the GET_ frames also embed the seat number and
 * partition codes. The class has no methods. Its mutable static fields are the only state, and
 * every caller of the class shares them.
 */
package com.bm.sofa.util;

import android.os.Environment;

import java.util.UUID;

/**
 * Every member is static, so callers read and write the values through the class itself without
 * creating an instance.
 */
public class Field {

    /**
     * 文件保存路径
     */
    public static final String SDCARD_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/Sofa";

    /**
     * 蓝牙名
     */
    public static String EQUIPMENT_NAME = null;
    /**
     * 蓝牙地址
     */
    public static String EQUIPMENT_ADDRESS = null;
    /**
     * 和其他设备相通的UUID码
     **/
    public static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    /**          蓝牙连接所相关的              ---start--                  **/

    /**
     * 和service交互相关的值
     **/

    public static final int ACTION_DISCONNECT = 0x64;
    /**
     * The action codes run in sequence from ACTION_DISCONNECT, so 0x64, 0x65 and 0x66 are the
     * decimal values 100, 101 and 102.
     */
    public static final int ACTION_CONNECT = 0x65;
    /**
     * The value must stay distinct from the other two actions, or the service cannot tell a send
     * request from a connect request.
     */
    public static final int ACTION_SEND = 0x66;

    /**
     * handler中所用到的message中的 what值对应的常量
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The message codes are the distinct values 1 to 5, so a Handler switch on Message.what can
     * tell each kind of message apart.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * 用于存储intent中的键值对
     */
    public static final String DEVICE_NAME = "device_name";
    
    /**          蓝牙连接所相关的              ---end--                  **/

    /**           数据所相关的              ---start--                  **/
    //座套
    public static  int NUM_SEAT = 0; 
    
    /**
     * These counters are non-final and start at 0. Any caller can reassign them, and every reader
     * of Field then sees the new value.
     */
    public static  int NUM_AA = 0;                                          // 总控
    /**
     * Each counter below belongs to one seat level and is paired with the seat code of the same
     * letters further down.
     */
    public static  int NUM_BB = 0;                                          // 一级座椅
    public static  int NUM_CC = 0;                                          // 二级座椅                                   
    public static  int NUM_DD = 0;                                          // 三级座椅
    public static  int NUM_EE = 0;                                          // 四级座椅
    public static  int NUM_FF = 0;                                          // 五级座椅
    
    //主枕靠位置
    public static final String LOCATION_1 = "1";
    /**
     * Each location code is a single digit held as a String, not an int.
     */
    public static final String LOCATION_2 = "2";
    public static final String LOCATION_3 = "3"; 
    
    //总控开关
    public static final String CONTROL_0 = "00";
    /**
     * Each control code is two hex characters, the same width as one byte field in the command
     * frames.
     */
    public static final String CONTROL_1 = "01";
    public static final String CONTROL_2 = "02";
    public static final String CONTROL_3 = "03";
    public static final String CONTROL_4 = "04";
    public static final String CONTROL_A = "0A";
    /**
     * "0B" is the same byte that sits fourth in each GET_AA_ frame, just before the frame's last
     * data byte.
     */
    public static final String CONTROL_B = "0B";
    public static final String CONTROL_F = "0F";
    
    //总控
    public static final String AA = "1";
    //一级座椅
    public static final String BB = "4";
    //二级座椅
    public static final String CC = "5";
    //三级座椅
    public static final String DD = "6";
    //四级座椅
    public static final String EE = "7";
    //五级座椅
    public static final String FF = "8";
    
    //分区 
    public static final String CHILD_0 = "00";
    /**
     * "01" and "02" match the partition byte in the GET_AA_x_1 and GET_AA_x_2 frames.
     */
    public static final String CHILD_1 = "01";
    public static final String CHILD_2 = "02";
    public static final String CHILD_3 = "03";

    /**
     * This is a plain string key, separate from the hex command fields.
     */
    public static final String RES = "res";

    //指令帧头
    public static final String AAH = "AA";
    //指令帧尾
    public static final String ABH = "AB";

    //开机
    public static final String SYS_ON = "AAFF010000AB";
    
    //总控设置声音
    public static final String SYS_VO = "AA81000F90AB";
    

    //关机
    public static final String SYS_OFF = "AAFF0000FFAB";

    
    //获取座椅的数据信息
    //第一座椅第一个分区    AA 1 1 01 0B 1D AB
    public static final String GET_AA_1_1 = "AA11010B1DAB";
    //第一座椅第二个分区    AA 1 1 02 0B 1E AB
    public static final String GET_AA_1_2 = "AA11020B1EAB";
    
    //第二座椅第一个分区    AA 1 2 01 0B 1E AB
    public static final String GET_AA_2_1 = "AA12010B1EAB";
    //第二座椅第二个分区    AA 1 2 02 0B 1F AB
    public static final String GET_AA_2_2 = "AA12020B1FAB";
    
    //第三座椅第一个分区    AA 1 3 01 0B 1F AB
    public static final String GET_AA_3_1 = "AA13010B1FAB";
    //第三座椅第二个分区    AA 1 3 02 0B 20 AB
    public static final String GET_AA_3_2 = "AA13020B20AB";
    
    /**           数据所相关的              ---end--                  **/
    
}
