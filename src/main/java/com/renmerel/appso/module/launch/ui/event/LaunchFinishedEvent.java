package com.renmerel.appso.module.launch.ui.event;

/**
 * LaunchActivity 收到此事件后进入下一个页面
 */
public class LaunchFinishedEvent {
}
