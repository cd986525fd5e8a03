/*
 * Codes 0 to 26 are the reserved words and comparison operators. Codes from 100 up mark
 * identifiers, parentheses, string and numeric literals, and the NOTHING and INVALID markers.
 */
package org.ralraria.wbemcmd.query;

/**
 * Token type codes of the WQL parser (WQLParserTokenManager.checkExp).
 */
public interface WQLParserConstants {

  int SELECT = 0;
  int FROM = 1;
  int WHERE = 2;
  int OR = 3;
  int AND = 4;
  int NOT = 5;
  int IS = 6;
  int NULL = 7;
  int ALL = 8;
  int LT = 9;
  int GT = 10;
  int EQ = 11;
  int NE = 12;
  int LE = 13;
  int GE = 14;
  int TRUE = 15;
  int FALSE = 16;
  int UNKNOWN = 17;
  int INSERT = 18;
  int INTO = 19;
  int VALUES = 20;
  int UPDATE = 21;
  int SET = 22;
  int DELETE = 23;
  int CLASS = 24;
  int SUPERCLASS = 25;
  int AS = 26;
  int IDENTIFIER = 100;
  int NOTHING = 101;
  int INVALID = 102;
  int LPAREN = 103;
  int RPAREN = 104;
  int STRING_LITERAL = 107;
  int NUMERIC_LITERAL = 108;
}
