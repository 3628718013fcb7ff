// Stand-in for com.hack.AntilazyLoad, the hot-fix tool's marker class (referenced only as a class).
// The real one lives in a separate dex; this empty class takes its place.
package com.hack;

public class AntilazyLoad {
}
