package com.quanerex.vpn.common.configFormat
