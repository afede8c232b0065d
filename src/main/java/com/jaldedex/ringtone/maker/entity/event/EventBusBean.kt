package com.jaldedex.ringtone.maker.entity.event

/**
 * 页面间通知，tag 区分事件
 */
class EventBusBean(var tag: Int)
