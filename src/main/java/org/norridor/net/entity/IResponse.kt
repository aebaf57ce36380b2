package org.norridor.net.entity

/**
 * 请求返回的结果
 */
interface IResponse {

    /**
     * 返回的请求上的状态码
     */
    val responseCode: Int

    /**
     * 返回的的信息结果
     */
    val responseMessage: String

    /**
     * 成功的状态码
     */
    val successCode: Int

}
