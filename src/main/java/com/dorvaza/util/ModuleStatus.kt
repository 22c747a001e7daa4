package com.dorvaza.util

/** 模块是否在 system_server 里生效。 */
enum class ModuleStatus {
    /** 既无 beacon，也无旧版 marker。 */
    NOT_ACTIVE,
    /** 仅有旧版 marker，没有 beacon 可以证明当前进程身份。 */
    LEGACY_UNVERIFIED,
    /** beacon 与已安装版本一致，且有 connectivity hook。 */
    ACTIVE,
    /** beacon 有效，但没有 connectivity hook。 */
    PARTIAL,
    /** beacon 的版本号或构建 ID 与已安装 APK 不一致。 */
    OUTDATED,
    /** 记录者已不是 system_server，或 beacon 的启动时间晚于当前 elapsed 过多，证据已过期。 */
    STALE
}
