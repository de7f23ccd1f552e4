package com.baijiahulian.live.ui.flow.module.linkmic
