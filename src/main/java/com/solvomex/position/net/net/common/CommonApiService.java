/*
 * Declares the client's server calls as a Retrofit interface. Each method maps one POST path to a
 * single request object from the dto package, sent as the body. The return type decides how the
 * answer is read: ApiResponse for a bare result, DataResponse for a typed payload, PagedList for
 * pages, a Call for the two friend checks, and an Observable for historyRx. The calls fall into
 * account, friend, location and VIP groups. The answers are the vo classes.
 */
package com.solvomex.position.net.net.common;

import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.ApiQueryIsFriendResponse;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.BaseDto;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.dto.AddLocationDto;
import com.solvomex.position.net.net.common.dto.CityInfoDto;
import com.solvomex.position.net.net.common.dto.CreateOrderDto;
import com.solvomex.position.net.net.common.dto.DeleteUserBySelfDto;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.dto.IsUserLocationSharedDto;
import com.solvomex.position.net.net.common.dto.LastLocationDto;
import com.solvomex.position.net.net.common.dto.LocationReplyDto;
import com.solvomex.position.net.net.common.dto.LocationRequestDto;
import com.solvomex.position.net.net.common.dto.LoginDto;
import com.solvomex.position.net.net.common.dto.OrderStatusDto;
import com.solvomex.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.solvomex.position.net.net.common.dto.QueryLocationHistoryDto;
import com.solvomex.position.net.net.common.dto.RegisterDto;
import com.solvomex.position.net.net.common.dto.RequestFriendDto;
import com.solvomex.position.net.net.common.dto.SetSharingLocationDto;
import com.solvomex.position.net.net.common.dto.SmsCodeDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.net.net.common.vo.LoginVO;
import com.solvomex.position.net.net.common.vo.OrderVO;
import com.solvomex.position.net.net.common.vo.ProductVO;
import com.solvomex.position.net.net.common.vo.UserFeatureVO;
import com.solvomex.position.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server API. Methods returning ApiResponse or DataResponse run synchronously (call them off
 * the main thread) and give null when the server cannot be reached. isFriend and deleteFriend
 * return a plain Call, since the common adapters only take ApiResponse and DataResponse.
 */
public interface CommonApiService {

  /**
   * Takes a bare BaseDto, so only the base fields are sent. The answer is a string-to-string map,
   * the same shape as LoginVO.config.
   */
  @POST("config")
  DataResponse<Map<String, String>> config(@Body BaseDto dto);

  /**
   * The answer carries the user name, token, config and user features as one LoginVO.
   */
  @POST("user/login")
  DataResponse<LoginVO> login(@Body LoginDto dto);

  @POST("user/register")
  ApiResponse register(@Body RegisterDto dto);

  @POST("user/sendSmsCode")
  ApiResponse sendSmsCode(@Body SmsCodeDto dto);

  @POST("user/deleteUserBySelf")
  ApiResponse deleteUserBySelf(@Body DeleteUserBySelfDto dto);

  /**
   * Pages are picked by FriendListDto.pageIndex, counted from 0. Each item is a UserVO with the
   * friend's phone number and remark.
   */
  @POST("friend/list")
  DataResponse<PagedList<UserVO>> friendList(@Body FriendListDto dto);

  /** Pending follow requests sent to the caller. */
  @POST("friend/requests")
  DataResponse<PagedList<JPushBean>> friendRequests(@Body FriendListDto dto);

  /**
   * Shares RequestFriendDto with isFriend and deleteFriend, so a friendRemark that was set is sent
   * with those calls too.
   */
  @POST("friend/request")
  ApiResponse requestFriend(@Body RequestFriendDto dto);

  /**
   * Answers one request, named by its long id, with accept true or false.
   */
  @POST("friend/process")
  ApiResponse processFriendRequest(@Body ProcessRequestFriendTwoWayDto dto);

  /**
   * A retrofit Call sends nothing until execute or enqueue is run on it, and each Call can run
   * only once.
   */
  @POST("friend/isFriend")
  Call<ApiQueryIsFriendResponse> isFriend(@Body RequestFriendDto dto);

  @POST("friend/delete")
  Call<ApiFriendDeleteResponse> deleteFriend(@Body RequestFriendDto dto);

  /**
   * The body's latituide and logituide use the same spellings as LocationHistory.
   */
  @POST("location/add")
  ApiResponse addLocation(@Body AddLocationDto dto);

  /** A friend's last location; data null when there is no fix. */
  @POST("location/last")
  DataResponse<LocationHistory> lastLocation(@Body LastLocationDto dto);

  @POST("location/sendLast")
  ApiResponse sendLastLocation(@Body LastLocationDto dto);

  /**
   * Asks otherUserName for a location and sends an int requestCode with it.
   */
  @POST("location/request")
  ApiResponse requestLocation(@Body LocationRequestDto dto);

  /**
   * Sends agreement true to accept or false to refuse the request identified by friendUserName and
   * requestCode.
   */
  @POST("location/reply")
  ApiResponse replyLocation(@Body LocationReplyDto dto);

  /**
   * The data is a boxed Boolean, so it can be null as well as true or false, and unboxing it
   * directly would throw.
   */
  @POST("location/isShared")
  DataResponse<Boolean> isUserLocationShared(@Body IsUserLocationSharedDto dto);

  @POST("location/setShare")
  ApiResponse setShareMyLocation(@Body SetSharingLocationDto dto);

  /**
   * Same path and body as historyRx. This form hands back the response object itself.
   */
  @POST("location/history")
  DataResponse<PagedList<LocationHistory>> history(@Body QueryLocationHistoryDto dto);

  /**
   * Same request as history, but as an Observable that makes the call when subscribed, so it can
   * be chained with RxJava operators and schedulers.
   */
  @POST("location/history")
  Observable<DataResponse<PagedList<LocationHistory>>> historyRx(@Body QueryLocationHistoryDto dto);

  /** Whether the city is free. */
  @POST("city/info")
  DataResponse<Boolean> cityInfo(@Body CityInfoDto dto);

  @POST("vip/products")
  DataResponse<List<ProductVO>> products(@Body BaseDto dto);

  /**
   * Returns an OrderVO whose orderNo can later be passed to orderStatus in an OrderStatusDto.
   */
  @POST("vip/createOrder")
  DataResponse<OrderVO> createOrder(@Body CreateOrderDto dto);

  @POST("vip/orderStatus")
  DataResponse<OrderVO> orderStatus(@Body OrderStatusDto dto);

  /**
   * The same element type as LoginVO.userFeatures.
   */
  @POST("vip/userFeatures")
  DataResponse<List<UserFeatureVO>> userFeatures(@Body BaseDto dto);
}
