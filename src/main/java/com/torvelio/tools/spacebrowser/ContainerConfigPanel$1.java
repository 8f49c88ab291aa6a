package com.torvelio.tools.spacebrowser;
