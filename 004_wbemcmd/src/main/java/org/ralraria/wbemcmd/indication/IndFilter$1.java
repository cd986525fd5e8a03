package org.ralraria.wbemcmd.indication;

class IndFilter$1 {
}
