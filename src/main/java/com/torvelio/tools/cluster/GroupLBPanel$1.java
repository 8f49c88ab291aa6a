package com.torvelio.tools.cluster;
