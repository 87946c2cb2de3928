// Stand-in for the Doodle library (cn.hzw.doodle.core.IDoodle, not served here): the doodle a listener is told about.
package cn.hzw.doodle.core;

public interface IDoodle {
}
